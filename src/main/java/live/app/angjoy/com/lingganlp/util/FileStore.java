/*
 * Writes one string to a text file, optionally appending and adding a newline, and reads a whole
 * file back as a list of lines. Both methods use UTF-8 and close their streams on exit.
 */
package live.app.angjoy.com.lingganlp.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/** Line-wise text files in UTF-8. */
public class FileStore {

    public static void writeLine(File file, String line, boolean append, boolean newLine) throws IOException {
        if (file.getParentFile() != null) {
            // Missing parent directories are created first; if that fails, opening the stream
            // throws FileNotFoundException.
            file.getParentFile().mkdirs();
        }
        // With append false the file is truncated, so a single call replaces the whole content.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8")) {
            writer.write(line);
            if (newLine) {
                writer.write("\n");
            }
        }
    }

    public static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            // readLine drops the line endings (\n or \r\n), and a final newline does not add an
            // empty last line.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }
}
