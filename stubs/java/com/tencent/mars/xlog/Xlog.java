/*
 * Stand-in for Tencent Mars xlog (not served by any registry): a small file logger with only the
 * members the app calls. appenderOpen picks the directory and file prefix; lines go to
 * <logDir>/<prefix>.log.
 */
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {
    private static File file;
    private static boolean console;

    public static synchronized void appenderOpen(int level, int mode, String cacheDir, String logDir,
                                                 String namePrefix, int cacheDays, String pubKey) {
        new File(logDir).mkdirs();
        file = new File(logDir, namePrefix + ".log");
    }

    public static void setConsoleLogOpen(boolean open) {
        console = open;
    }

    static synchronized void write(String level, String tag, String msg) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + level + "/" + tag + ": " + msg;
        if (console) System.out.println(line);
        if (file == null) return;
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(line + "\n");
        } catch (IOException ignored) {
        }
    }

    static synchronized void close() {
        file = null;
    }
}
