package oracle.j2ee.ws.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * File and stream helpers shared by the assembler.
 */
public class FileUtils {

    /**
     * Copies every byte of in to out. Neither stream is closed.
     */
    public static void pipe(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }

    /**
     * Names a directory under parent that does not exist yet. It is not created.
     */
    public static File getRandomDir(File parent) {
        File dir;
        do {
            dir = new File(parent, "wsa" + Long.toHexString(Double.doubleToLongBits(Math.random())));
        } while (dir.exists());
        return dir;
    }

    /**
     * Deletes a file, or a directory with everything below it.
     */
    public static void rmDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++)
                rmDir(files[i]);
        }
        dir.delete();
    }

    /**
     * The files, not folders, under dir at any depth whose names match pattern, where '*' stands
     * for any run of characters.
     */
    public static File[] getFiles(File dir, String pattern) {
        Vector<File> found = new Vector<File>();
        collect(dir, Pattern.compile(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q")), found);
        return found.toArray(new File[found.size()]);
    }

    private static void collect(File dir, Pattern pattern, Vector<File> found) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory())
                collect(files[i], pattern, found);
            else if (pattern.matcher(files[i].getName()).matches())
                found.add(files[i]);
        }
    }
}
