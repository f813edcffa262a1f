import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;

/**
 * Runs the programs the way users do: answers handed over one line per read, as a terminal does,
 * or a main that calls System.exit in a JVM of its own.
 */
class Terminal {

	/** Runs the program's main in this JVM with the given answers and returns what it printed. */
	static String run(Class<?> program, String[] args, final String... answers) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new InputStream() {
			private int next;

			public int read() {
				throw new UnsupportedOperationException();
			}

			public int read(byte[] b, int off, int len) {
				if (next == answers.length) {
					return -1;
				}
				byte[] line = (answers[next++] + "\n").getBytes();
				System.arraycopy(line, 0, b, off, line.length);
				return line.length;
			}
		});
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			program.getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	/** Runs the program's main in a new JVM with no input, checks its exit code and returns its output. */
	static String exec(int exitCode, Class<?> program, String... args) throws Exception {
		String classes = new File(program.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
			"-Dfile.encoding=UTF-8", "-cp", classes, program.getName()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getOutputStream().close();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = process.getInputStream().read(buffer)) > 0;) {
			printed.write(buffer, 0, n);
		}
		assertEquals(printed.toString("UTF-8"), exitCode, process.waitFor());
		return printed.toString("UTF-8");
	}

	static File write(File file, String... lines) throws Exception {
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	static Properties load(File file) throws Exception {
		Properties properties = new Properties();
		FileInputStream in = new FileInputStream(file);
		properties.load(in);
		in.close();
		return properties;
	}
}
