/*
 * Reads a whole text file into an immutable list of lines, and can join the lines back with the
 * platform line separator. Each read opens the file again, so the result reflects its contents at
 * that moment.
 */
package f.a.b.n.a.stream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileLines {

    /**
     * Read once, when the class loads.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private final File file;

    private FileLines(final File file) {
        this.file = file;
    }

    public FileLines(final String path) {
        this(new File(path));
    }

    /**
     * readLine drops "\n", "\r" or "\r\n" terminators, FileReader decodes with the platform
     * default charset, and the finally block closes the file even when reading fails.
     */
    private static Lines readLines(final File file) throws IOException {
        final BufferedReader reader = new BufferedReader(new FileReader(file));
        final List<String> lines = new ArrayList<>();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }

        return new Lines(lines);
    }

    static String lineSeparator() {
        return LINE_SEPARATOR;
    }

    public Lines read() throws IOException {
        return readLines(this.file);
    }

    public static final class Lines {

        private final List<String> lines;

        private Lines(final List<String> lines) {
            // The list comes only from readLines and is wrapped read-only, so callers cannot
            // change it.
            this.lines = Collections.unmodifiableList(lines);
        }

        public List<String> getLines() {
            return lines;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            for (final String line : lines) {
                sb.append(line);
                sb.append(lineSeparator());
            }
            // A separator follows every line, and one trailing character is cut; with "\n",
            // ["a","b"] gives "a\nb", and an empty list gives "".
            return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
        }
    }
}
