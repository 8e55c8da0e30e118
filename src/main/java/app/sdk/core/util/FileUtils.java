package app.sdk.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writing the SDK's own files (crash log). */
public class FileUtils {
    /**
     * Writes data to dir/name, creating dir; appends when append is set, else replaces the file.
     * With sync set, returns only once the bytes are on the disk.
     */
    public static void writeFile(byte[] data, String dir, String name, boolean sync, boolean append) throws IOException {
        File folder = new File(dir);
        // If the folder cannot be made, opening the stream below throws IOException.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name), append)) {
            out.write(data);
            // sync forces the bytes to the device before close. The stream is closed even when
            // write throws.
            if (sync) out.getFD().sync();
        }
    }
}
