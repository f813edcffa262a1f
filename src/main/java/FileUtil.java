import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class FileUtil {

	/**
	 * Replaces every occurrence of the literal text target in the file with replacement and writes
	 * the file back in place. An I/O failure is reported on the console.
	 */
	public static void replaceContent(String path, String target, String replacement) {
		File file = new File(path);
		Charset utf8 = Charset.forName("UTF-8");
		try {
			String content = new String(Files.readAllBytes(file.toPath()), utf8);
			Files.write(file.toPath(), content.replace(target, replacement).getBytes(utf8));
		} catch (IOException e) {
			System.out.println("修改 " + path + " 失败: " + e);
		}
	}
}
