/*
 * Creates a new named instance from a template directory through console prompts. It checks the
 * domains-directory and properties-file arguments, asks for an unused instance name, then asks for
 * a server port and picks a shutdown port and an AJP port. All three ports are stored under
 * "<name>.serverPort", "<name>.shutdownPort" and "<name>.ajpPort" and saved to the properties
 * file. The template is then copied to domains/<name>, and finally the chosen JDK home is written
 * into the copied startup.sh. The properties are saved before the copy, and the JDK step runs only
 * after the copy has finished.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

public class CreateDomain {
	public static void main(String[] args) throws IOException, InterruptedException {
		// When Launcher.isDebug is true, the command-line arguments are discarded and replaced
		// with paths under Launcher.testTomcatHome.
		if (Launcher.isDebug) {
			args = new String[3];
			args[0] = Launcher.testTomcatHome + "/domains";
			args[1] = Launcher.testTomcatHome + "/domain.properties";
			args[2] = Launcher.testTomcatHome + "/bin/template";
		}

		// Argument order is domains directory, properties file, template directory.
		String domainsDir = args[0];
		String propertiesPath = args[1];
		String templatePath = args[2];

		File domainsDirFile = new File(domainsDir);
		if (domainsDirFile != null && domainsDirFile.exists()) {
			if (!domainsDirFile.isDirectory()) {
				System.out.println("参数一domain路径");
				System.exit(1);
			}
		} else {
			System.out.println(domainsDirFile + " 不存在");
			System.exit(1);
		}

		File propertiesPathFile = new File(propertiesPath);
		if (propertiesPathFile != null && propertiesPathFile.exists()) {
			// Only the file name suffix is checked; any file ending in .properties passes.
			if (!propertiesPathFile.getName().endsWith(".properties")) {
				System.out.println("参数二必须为server.properties路径");
				System.exit(1);
			}
		} else {
			System.out.println(propertiesPathFile + " 不存在");
			System.exit(1);
		}

		// The name is chosen before the properties are loaded, and inputDomain checks only for an
		// existing directory under domainsDir.
		String domain = inputDomain(domainsDir, propertiesPath);

		PropertiesUtil propertiesUtil = new PropertiesUtil();

		propertiesUtil.load(new FileInputStream(propertiesPathFile));

		// Index 0 holds the typed server port, 1 the shutdown port and 2 the AJP port; Launcher
		// later reads these keys back by the same names.
		int[] ports = inputPort(propertiesUtil);
		propertiesUtil.put(domain + ".serverPort", ports[0] + "");
		propertiesUtil.put(domain + ".shutdownPort", ports[1] + "");
		propertiesUtil.put(domain + ".ajpPort", ports[2] + "");
		propertiesUtil.save(propertiesPath);
		// selectJdk edits startup.sh inside the copied directory, so the copy finishes first.
		Runtime.getRuntime().exec(new String[] { "cp", "-R", templatePath, domainsDir + "/" + domain }).waitFor();

//      提示选择jdk版本
		selectJdk(domainsDir + "/" + domain);
	}

	/**
	 * Loops until a line parses as an int in 1..65535 that equals no numeric property value. Parse
	 * failures and the explicitly thrown out-of-range Exception both land in the same catch. A
	 * fresh Scanner wraps System.in on each pass.
	 */
	private static int[] inputPort(PropertiesUtil propertiesUtil) {
		int[] ports = new int[3];
		while (true) {
			System.out.print("服务端口:");
			Scanner in = new Scanner(System.in);
			String portStr = in.nextLine();
			try {
				int port = Integer.parseInt(portStr);
				if (port < 1 || port > 65535) {
					throw new Exception();
				}

				if (existPort(port, propertiesUtil)) {
					System.out.println("端口已经存在");
				} else {
					ports[0] = port;
					break;
				}
			} catch (Exception e) {
				System.out.println("错误的端口号");
			}
		}

		// The shutdown port avoids every stored value and the server port. The AJP port also
		// avoids the new shutdown port, so the three ports differ from each other.
		ports[1] = createPort(propertiesUtil, ports[0]);
		ports[2] = createPort(propertiesUtil, ports[0], ports[1]);
		return ports;
	}

	/**
	 * Every property value that parses as an int counts as taken, whatever its key, and so do the
	 * ports already chosen for this instance. nextInt(60000)
	 * gives 0..59999 and values of 100 or less are drawn again, so the result lies in 101..59999.
	 */
	private static int createPort(PropertiesUtil propertiesUtil, int... chosenPorts) {
		Random random = new Random();
		List<Integer> ports = new ArrayList<Integer>();
		Enumeration names = propertiesUtil.propertyNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			try {
				// Concatenating with "" turns whatever get returns into a String, a null becoming
				// "null". That and any other non-numeric value fail to parse and are skipped.
				ports.add(Integer.parseInt(propertiesUtil.get(name) + ""));
			} catch (Exception e) {
				continue;
			}
		}
		for (int chosenPort : chosenPorts) {
			ports.add(chosenPort);
		}

		while (true) {
			// Example: a draw of 80 is not taken but is not above 100, so the loop draws again.
			int port = random.nextInt(60000);
			if (ports.contains(port)) {
				continue;
			}

			if (port > 100) {
				return port;
			}
		}
	}

	/**
	 * Collects every int-parsable value under any key, as createPort does, so a numeric setting
	 * that is not a port also blocks that number. Each property name is printed while scanning.
	 */
	private static boolean existPort(int port, PropertiesUtil propertiesUtil) {
		List<Integer> ports = new ArrayList<Integer>();
		Enumeration names = propertiesUtil.propertyNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			System.out.println("name=" + name);
			try {
				ports.add(Integer.parseInt(propertiesUtil.get(name) + ""));
			} catch (Exception e) {
				continue;
			}
		}
		return ports.contains(port);
	}

	/**
	 * Returns the first non-empty line that has no existing directory under domainsDir and no
	 * interior or leading space.
	 */
	private static String inputDomain(String domainsDir, String propertiesPath) {
		while (true) {
			System.out.print("实例名称: ");
			Scanner in = new Scanner(System.in);
			String domain = in.nextLine();
			if (domain != null && !"".equals(domain)) {
				File domainFile = new File(domainsDir + "/" + domain);
				boolean domainExist = false;
				// For an existing name the message is printed, and the space check still runs
				// before the prompt repeats.
				if (domainFile.exists()) {
					domainExist = true;
					System.out.println("该实例已经存在");
				}

				// Example: "my app" splits into 2 parts and is rejected. "app " gives 1 part,
				// because split drops trailing empty strings, so it passes this test.
				if (domain.split(" ").length > 1) {
					System.out.println("实例名不允许有空格");
					continue;
				}

				if (!domainExist) {
					return domain;
				}
			}
		}
	}

	/**
	 * Only the exact strings "1", "2" and "3" are accepted; anything else reprints the menu. The
	 * Tomcat home is taken as two levels above the instance directory. The matching JDK path under
	 * its bin/jdk replaces the #{JAVA_HOME} placeholder in the instance's startup.sh.
	 */
	private static void selectJdk(String domainsInstanceDir) {
		while (true) {
			System.out.println("请选择jdk版本: ");
			System.out.println("[1] jdk1.8");
			System.out.println("[2] jdk1.7");
			System.out.println("[3] jdk1.6");
			Scanner in = new Scanner(System.in);
			String jdkCode = in.nextLine();

			if (jdkCode == null || jdkCode.trim().equals("") || !(jdkCode.equals("1")
				|| jdkCode.equals("2")
				|| jdkCode.equals("3"))) {
				System.out.println("输出错误, 请选择序号输入.");
				continue;

			}

			File domainsInstanceDirFile = new File(domainsInstanceDir);
			// Example: instance directory /opt/t/domains/app gives Tomcat home /opt/t.
			File tomcatHomePathFile = domainsInstanceDirFile.getParentFile().getParentFile();

			String tomcatHomePath = tomcatHomePathFile.toString();
			String jdk16Path = tomcatHomePath + "/bin/jdk/jdk1.6.0_45";
			String jdk17Path = tomcatHomePath + "/bin/jdk/jdk1.7.0_80";
			String jdk18Path = tomcatHomePath + "/bin/jdk/jdk1.8.0_162";

			Map<String, String> jdkMapping = new HashMap<String, String>();
			// The keys follow the printed menu order: 1 maps to the 1.8 directory, 2 to 1.7 and 3
			// to 1.6.
			jdkMapping.put("1", jdk18Path);
			jdkMapping.put("2", jdk17Path);
			jdkMapping.put("3", jdk16Path);
			String startUpPath = domainsInstanceDir + "/startup.sh";
			FileUtil.replaceContent(startUpPath, "#{JAVA_HOME}", jdkMapping.get(jdkCode));
			break;
		}
	}

}
