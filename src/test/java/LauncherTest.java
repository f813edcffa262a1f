/*
 * Checks Launcher, which takes an instance name, a server.xml path and a properties path. One test
 * runs it in a separate JVM and parses the rewritten XML. The other checks that each rejected
 * argument exits with code 1 and its message.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static org.junit.Assert.assertEquals;

public class LauncherTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheInstancePortsIntoServerXml() throws Exception {
		File xml = Terminal.write(tmp.newFile("server.xml"),
			"<Server port=\"8005\">",
			"	<Service name=\"Catalina\">",
			"		<Connector port=\"8080\" protocol=\"HTTP/1.1\"/>",
			"		<Connector port=\"8443\" protocol=\"org.apache.coyote.http11.Http11NioProtocol\"/>",
			"		<Connector port=\"8009\" protocol=\"AJP/1.3\"/>",
			"	</Service>",
			"	<Service name=\"Other\">",
			"		<Connector port=\"9090\" protocol=\"HTTP/1.1\"/>",
			"	</Service>",
			"</Server>");
		File properties = Terminal.write(tmp.newFile("domain.properties"), "old.serverPort=7070",
			"web.serverPort=8081", "web.shutdownPort=8006", "web.ajpPort=8010");
		Terminal.exec(0, Launcher.class, "web", xml.getPath(), properties.getPath());

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		// The root Server port takes web.shutdownPort.
		assertEquals("8006", doc.getDocumentElement().getAttribute("port"));
		NodeList connectors = doc.getElementsByTagName("Connector");
		// Expected in document order: web's serverPort on the first HTTP connector, 8443 kept,
		// web's ajpPort on the AJP connector, and the Other service's 9090 kept. old's 7070 must
		// appear nowhere.
		String[] ports = { "8081", "8443", "8010", "9090" };
		for (int i = 0; i < ports.length; i++) {
			assertEquals(ports[i], ((Element) connectors.item(i)).getAttribute("port"));
		}
	}

	@Test
	public void endsOnAMissingOrWrongKindOfPathOrAnUnknownInstance() throws Exception {
		String xml = tmp.newFile("server.xml").getPath();
		String properties = tmp.newFile("domain.properties").getPath();
		String txt = tmp.newFile("server.txt").getPath();
		String root = tmp.getRoot().getPath();
		// Arguments two and three are each rejected both when missing and when the suffix is
		// wrong.
		assertEquals(root + "/no.xml 不存在\n", Terminal.exec(1, Launcher.class, "web", root + "/no.xml", properties));
		assertEquals("参数二必须为server.xml路径\n", Terminal.exec(1, Launcher.class, "web", txt, properties));
		assertEquals(root + "/no.properties 不存在\n",
			Terminal.exec(1, Launcher.class, "web", xml, root + "/no.properties"));
		assertEquals("参数三必须为server.properties路径\n", Terminal.exec(1, Launcher.class, "web", xml, txt));
		File server = Terminal.write(tmp.newFile("conf.xml"), "<Server port=\"8005\"/>");
		// Both files exist with the right suffixes, but the empty properties file has no keys for
		// wbe.
		assertEquals("实例 wbe 不存在\n", Terminal.exec(1, Launcher.class, "wbe", server.getPath(), properties));
		// The failed run must leave the XML exactly as written.
		assertEquals(Arrays.asList("<Server port=\"8005\"/>"), Files.readAllLines(server.toPath()));
	}
}
