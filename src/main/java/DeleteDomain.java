/*
 * Removes an instance. It checks the domains-directory and properties-file arguments as
 * CreateDomain does, then asks for the instance name. It removes that name's three port keys and
 * saves the properties file. Only then does it print the completion message and start rm -rf on
 * domains/<name>, without waiting for the command to finish.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Scanner;

public class DeleteDomain {
	public static void main(String[] args) throws IOException {
		// Expects two arguments, domains directory then properties file, with no debug override.
		String domainsDir = args[0];
		String propertiesPath = args[1];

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
			if (!propertiesPathFile.getName().endsWith(".properties")) {
				System.out.println("参数二必须为server.properties路径");
				System.exit(1);
			}
		} else {
			System.out.println(propertiesPathFile + " 不存在");
			System.exit(1);
		}

		// Any non-empty line is taken as the name, with no check that the instance exists.
		String domain = inputDomain(domainsDir, propertiesPath);

		PropertiesUtil propertiesUtil = new PropertiesUtil();

		propertiesUtil.load(new FileInputStream(propertiesPathFile));

		// These key names must match the ones CreateDomain writes and Launcher reads.
		propertiesUtil.remove(domain + ".serverPort");
		propertiesUtil.remove(domain + ".shutdownPort");
		propertiesUtil.remove(domain + ".ajpPort");

		propertiesUtil.save(propertiesPath);
		System.out.println("删除完毕");
		// pass the path as a single argument so spaces in the name cannot add extra targets
		Runtime.getRuntime().exec(new String[] { "rm", "-rf", domainsDir + "/" + domain });
	}

	/**
	 * Returns as soon as a non-empty line arrives; an empty line prompts again.
	 */
	private static String inputDomain(String domainsDir, String propertiesPath) {
		String domain = "";
		while (domain == null || "".equals(domain)) {
			System.out.print("要删除的实例名称: ");
			Scanner in = new Scanner(System.in);
			domain = in.nextLine();
			if (domain != null && !"".equals(domain)) {
				return domain;
			}
		}
		return domain;
	}
}
