/*
 * Writes an instance's stored ports into its server.xml. The arguments are the instance name, the
 * server.xml path and the properties path. It reads the three ports saved under that name by
 * CreateDomain and exits with status 1 if any of them is absent. It then parses the XML, puts the
 * shutdown port on the root element and sets the HTTP/1.1 and AJP/1.3 connector ports inside the
 * Service named Catalina. The document is written back over the same file. The public static debug
 * fields are also read by CreateDomain.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Launcher {
	/**
	 * When true, main here and in CreateDomain ignore their command-line arguments and use the
	 * test values below.
	 */
	public static boolean isDebug = false;
	public static String testTomcatHome = "/home/devuser/work/projects/j2ee/tomcatins/tomcat/apache-tomcat-9.0.14";
	public static String testDomain = "test";

	public static void main(String[] args)
		throws ParserConfigurationException, IOException, SAXException, TransformerException {
		if (isDebug) {
			args = new String[3];
			args[0] = testDomain;
			args[1] = testTomcatHome + "/domains/" + testDomain + "/conf/server.xml";
			args[2] = testTomcatHome + "/domain.properties";
		}

		// Argument order is instance name, server.xml path, properties path.
		String domain = args[0];
		String serverConfigXmlPath = args[1];
		String propertiesPath = args[2];

		File serverConfigXmlFile = new File(serverConfigXmlPath);
		if (serverConfigXmlPath != null && serverConfigXmlFile.exists()) {
			// Only the .xml suffix of the name is checked, not the content.
			if (!serverConfigXmlFile.getName().endsWith(".xml")) {
				System.out.println("参数二必须为server.xml路径");
				System.exit(1);
			}
		} else {
			System.out.println(serverConfigXmlPath + " 不存在");
			System.exit(1);
		}

		File serverPropertiesFile = new File(propertiesPath);
		if (propertiesPath != null && serverPropertiesFile.exists()) {
			if (!serverPropertiesFile.getName().endsWith(".properties")) {
				System.out.println("参数三必须为server.properties路径");
				System.exit(1);
			}
		} else {
			System.out.println(propertiesPath + " 不存在");
			System.exit(1);
		}

		PropertiesUtil propertiesUtil = new PropertiesUtil();
		propertiesUtil.load(new FileInputStream(serverPropertiesFile));

		String serverPort = propertiesUtil.getProperty(domain + ".serverPort");
		String shutdownPort = propertiesUtil.getProperty(domain + ".shutdownPort");
		String ajpPort = propertiesUtil.getProperty(domain + ".ajpPort");
		// A single missing key is enough to report the instance as nonexistent.
		if (serverPort == null || shutdownPort == null || ajpPort == null) {
			System.out.println("实例 " + domain + " 不存在");
			System.exit(1);
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The whole file is read into a DOM tree, which is edited in memory and later written back
		// to the same file.
		Document doc = builder.parse(serverConfigXmlFile);

		//      获取server节点
		Element serverEle = doc.getDocumentElement();
		// The root element is passed in because the shutdown port lives on its own port attribute.
		updateServicePort(serverEle, serverPort, ajpPort, shutdownPort);
		write(doc, serverConfigXmlFile);
		System.exit(0);
	}

	/**
	 * getElementsByTagName finds Service elements at any depth, but only those whose name
	 * attribute is Catalina are edited. Within them, only direct children that carry a protocol
	 * attribute are considered.
	 */
	private static void updateServicePort(Element serverEle, String serverPort, String ajpPort, String shutdownPort) {
		serverEle.setAttribute("port", shutdownPort);
		System.out.println("设置shutdown port " + shutdownPort);

		NodeList serviceNodes = serverEle.getElementsByTagName("Service");

		for (int i = 0; i < serviceNodes.getLength(); i++) {
			Node serviceNode = serviceNodes.item(i);
			NamedNodeMap serviceNodeMap = serviceNode.getAttributes();

			String name = serviceNodeMap.getNamedItem("name").getNodeValue();
			if ("Catalina".equals(name)) {
				NodeList serviceChildNodes = serviceNode.getChildNodes();
				for (int j = 0; j < serviceChildNodes.getLength(); j++) {
					Node serviceChildNode = serviceChildNodes.item(j);
					NamedNodeMap namedNodeMap = serviceChildNode.getAttributes();

					// getAttributes returns null for non-element children such as whitespace text,
					// so those nodes are skipped.
					if (namedNodeMap != null) {
						if (namedNodeMap.getNamedItem("protocol") != null) {
							String protocol = namedNodeMap.getNamedItem("protocol").getNodeValue();
							// Example: a connector with protocol HTTP/1.1 gets the server port and
							// one with AJP/1.3 gets the AJP port. A connector with any other
							// protocol value keeps its existing port.
							if ("HTTP/1.1".equals(protocol)) {
								namedNodeMap.getNamedItem("port").setNodeValue(serverPort);
								System.out.println("设置server port " + serverPort);
							} else if ("AJP/1.3".equals(protocol)) {
								namedNodeMap.getNamedItem("port").setNodeValue(ajpPort);
								System.out.println("设置ajp port " + ajpPort);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces the contents of descFile with the serialized tree, with indentation turned on.
	 */
	private static void write(Document document, File descFile) throws TransformerException {
		//创建TransformerFactory对象
		TransformerFactory factoryWrite = TransformerFactory.newInstance();
		//创建Transformer对象
		Transformer transformer = factoryWrite.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		//通过Transformer的transform方法将DOM树转换成xml
		transformer.transform(new DOMSource(document), new StreamResult(descFile));
	}
}
