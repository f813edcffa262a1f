/*
 * Drives CreateDomain end to end. Each test builds a home in a temporary folder with the example
 * template copied under bin and a domain.properties holding the given lines. It then runs main
 * either in this JVM with scripted answers, or in a separate JVM for the cases that exit. The
 * tests check the printed prompts, the keys written back and the files generated under domains.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CreateDomainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A home, in a folder whose name holds a space, with the example's template and an instance named old. */
	private File home(String... properties) throws Exception {
		File home = tmp.newFolder("my home");
		new File(home, "domains/old").mkdirs();
		// The home path holds a space, so it goes to cp as its own argument rather than through a
		// shell. waitFor makes the copy finish before the program reads the template, which is
		// resolved against the working directory.
		new ProcessBuilder("cp", "-R", "example/bin", home + "/bin").start().waitFor();
		Terminal.write(new File(home, "domain.properties"), properties);
		return home;
	}

	private String[] args(File home) {
		return new String[] { home + "/domains", home + "/domain.properties", home + "/bin/template" };
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void createsAnInstanceWithItsPortsAndJdk() throws Exception {
		File home = home("old.serverPort=8080", "old.shutdownPort=8005", "old.ajpPort=8009");
		// The answers go in order: name web, port 8080 which old already holds, port 8081, then
		// JDK choice 4, which is refused, and 1.
		String printed = Terminal.run(CreateDomain.class, args(home), "web", "8080", "8081", "4", "1");

		assertTrue(printed, printed.contains("端口已经存在"));
		assertTrue(printed, printed.contains("输出错误, 请选择序号输入."));
		Properties properties = Terminal.load(new File(home, "domain.properties"));
		assertEquals("8081", properties.getProperty("web.serverPort"));
		assertEquals("8080", properties.getProperty("old.serverPort"));
		// parseInt throws if the generated key is missing or not a number, which fails the test.
		Integer.parseInt(properties.getProperty("web.shutdownPort"));
		Integer.parseInt(properties.getProperty("web.ajpPort"));
		assertTrue(printed, new File(home, "domains/web/conf/server.xml").isFile());
		String template = read(new File("example/bin/template/startup.sh"));
		assertEquals(template.replace("#{JAVA_HOME}", home + "/bin/jdk/jdk1.8.0_162"),
			read(new File(home, "domains/web/startup.sh")));
	}

	@Test
	public void asksAgainForABadNameOrPortAndGeneratesFreePorts() throws Exception {
		// every port from 101 to 50100 is taken, so both generated ports must lie in 50101..59999
		List<String> taken = new ArrayList<String>();
		for (int port = 101; port <= 50100; port++) {
			taken.add("taken" + port + "=" + port);
		}
		File home = home(taken.toArray(new String[0]));
		String printed = Terminal.run(CreateDomain.class, args(home), "a b", "old", "new", "0", "65536", "x", "65535",
			"3");

		assertTrue(printed.contains("实例名不允许有空格"));
		assertTrue(printed.contains("该实例已经存在"));
		// With limit -1, split keeps empty ends, so the three rejected ports 0, 65536 and x give
		// four pieces.
		assertEquals(4, printed.split("错误的端口号", -1).length);
		Properties properties = Terminal.load(new File(home, "domain.properties"));
		assertEquals("65535", properties.getProperty("new.serverPort"));
		for (String key : new String[] { "new.shutdownPort", "new.ajpPort" }) {
			int port = Integer.parseInt(properties.getProperty(key));
			assertTrue(key + "=" + port, port > 50100 && port < 60000);
		}
		// Answer 3 selects this JDK, and the closing quote and newline make any longer path fail
		// the check.
		assertTrue(read(new File(home, "domains/new/startup.sh")).contains(home + "/bin/jdk/jdk1.6.0_45\"\n"));
	}

	@Test
	public void endsOnAMissingDomainsFolderOrAPropertiesPathOfAnotherKind() throws Exception {
		File home = home();
		String template = home + "/bin/template";
		// exec gives the child no input, so only its exit code and merged output are checked.
		assertEquals(home + "/nowhere 不存在\n",
			Terminal.exec(1, CreateDomain.class, home + "/nowhere", home + "/domain.properties", template));
		assertEquals("参数二必须为server.properties路径\n", Terminal.exec(1, CreateDomain.class, home + "/domains",
			tmp.newFile("domain.txt").getPath(), template));
	}
}
