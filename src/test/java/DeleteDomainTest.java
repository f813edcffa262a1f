/*
 * Runs DeleteDomain in this JVM against a domains folder holding web and old, and a properties
 * file with keys for both. The name prompt is answered first with an empty line, then with web.
 */
import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DeleteDomainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void asksAgainOnAnEmptyAnswerThenRemovesTheKeysAndFolder() throws Exception {
		File domains = tmp.newFolder("domains");
		new File(domains, "web/conf").mkdirs();
		new File(domains, "old").mkdir();
		File properties = Terminal.write(tmp.newFile("domain.properties"), "old.serverPort=8080",
			"web.serverPort=8081", "web.shutdownPort=8006", "web.ajpPort=8010");
		String printed = Terminal.run(DeleteDomain.class, new String[] { domains.getPath(), properties.getPath() }, "",
			"web");

		// The prompt appears twice because the empty answer makes the program ask again.
		assertEquals("要删除的实例名称: 要删除的实例名称: 删除完毕\n", printed);
		assertEquals(Collections.singleton("old.serverPort"), Terminal.load(properties).stringPropertyNames());
		// rm is started, not awaited, so the folder may go a moment after main returns
		for (int i = 0; i < 50 && new File(domains, "web").exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(new File(domains, "web").exists());
		assertTrue(new File(domains, "old").isDirectory());
	}
}
