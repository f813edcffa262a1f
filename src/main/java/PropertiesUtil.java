import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The instances' properties file. It is read with load and written back to the same path with
 * save.
 */
public class PropertiesUtil extends Properties {

	/**
	 * Writes every key back to the file at the given path.
	 */
	public void save(String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			store(out, null);
		} finally {
			out.close();
		}
	}
}
