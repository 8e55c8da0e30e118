/*
 * Appends log lines to one file from a single background Looper thread, so callers on any thread
 * only post messages and never touch the file. FileLogger is a lazily created singleton. Its
 * constructor starts WriterThread, blocks until the thread has built its WriterHandler, then
 * queues a flush that opens the file ahead of any later write. WriterHandler turns flush, write
 * and close requests into a file open, a line write and a looper quit on the writer thread, in the
 * order sent.
 */
package app.logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.log.LogConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class FileLogger {
    private static final String THREAD_NAME = "com.mediasdk.loggerWriter";
    /**
     * 3 << 20 is 3 * 1,048,576 = 3,145,728 bytes. The size is checked only when the file is
     * opened, so the file may grow past it between opens.
     */
    private static final int MAX_FILE_SIZE = 3 << 20;//3m

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built logger to other
     * threads.
     */
    private static volatile FileLogger instance;

    private WriterThread writerThread;

    private FileLogger() {
        writerThread = new WriterThread(THREAD_NAME);
        writerThread.start();
        writerThread.waitForReady();
        writerThread.getHandler().requestFlush();
    }

    public static FileLogger getInstance() {
        if (instance == null) {
            synchronized (FileLogger.class) {
                if (instance == null) {
                    instance = new FileLogger();
                }
            }
        }
        return instance;
    }

    /** After close the handler is null and the flush is dropped, as a write is. */
    public void flush() {
        WriterHandler handler = writerThread.getHandler();
        if (null != handler) handler.requestFlush();
    }

    public void write(String text) {
        WriterHandler handler = writerThread.getHandler();
        if (null != handler) handler.requestWrite(text);
    }

    /**
     * True only after the thread signalled ready and the last open produced both writers. It is
     * false while the log directory is missing or the last open failed.
     */
    public boolean isReady() {
        if (null == writerThread) return false;
        if (!writerThread.ready) return false;
        if (null == writerThread.fileWriter) return false;
        if (null == writerThread.writer) return false;
        return true;
    }

    /** A later getInstance builds a new logger, as this one's thread ends. */
    public void close() {
        // The close message is queued behind earlier writes, so those reach the file before the
        // looper quits.
        WriterHandler handler = writerThread.getHandler();
        if (null != handler) handler.requestClose();
        instance = null;
    }

    public static class WriterHandler extends Handler {
        private static final int MSG_FLUSH = 0;
        private static final int MSG_WRITE = 1;
        private static final int MSG_CLOSE = 2;

        /**
         * Held weakly; once the thread object is gone, handleMessage returns early and the message
         * is dropped.
         */
        private WeakReference<WriterThread> threadRef;

        public WriterHandler(WriterThread thread) {
            threadRef = new WeakReference<>(thread);
        }

        public void requestFlush() {
            Message msg = obtainMessage(MSG_FLUSH);
            sendMessage(msg);
        }

        public void requestWrite(String text) {
            Message msg = obtainMessage(MSG_WRITE, 0, 0, text);
            sendMessage(msg);
        }

        public void requestClose() {
            Message msg = obtainMessage(MSG_CLOSE);
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            WriterThread thread = threadRef.get();
            if (null == thread) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case MSG_CLOSE:
                    thread.quitLooper();
                    break;
                case MSG_FLUSH:
                    // A flush reopens the file, which also applies the size limit. It doesn't
                    // flush buffers, since each write already does.
                    thread.openFile();
                    break;
                case MSG_WRITE:
                    String text = (String) msg.obj;
                    thread.writeLine(text);
                    break;
            }
        }
    }

    public static class WriterThread extends Thread {

        private WriterHandler handler;
        private final Object lock = new Object();
        private boolean ready = false;
        private FileWriter fileWriter;
        private BufferedWriter writer;

        public WriterThread(String name) {
            super(name);
        }

        public WriterHandler getHandler() {
            return handler;
        }

        private void openFile() {
            try {

                File dir = new File(LogConfig.logDir);
                if (!dir.exists()) {
                    // mkdir makes only the last directory. If the parent is missing, the check
                    // below returns, no writer is opened and writes are skipped.
                    dir.mkdir();
                }
                if (!dir.exists()) return;

                File file = new File(dir, "mediasdk");
                if (file.exists()) {
                    //文件大于3m，删除重新创建
                    if (file.length() > MAX_FILE_SIZE) {
                        // Deleting and recreating empties the file, so all earlier lines are lost
                        // once the limit is passed.
                        file.delete();

                        file.createNewFile();
                    }
                } else {
                    file.createNewFile();
                }

                // Opens in append mode, so lines survive a reopen; the writer of an earlier open
                // is closed first.
                if (null != writer) writer.close();
                fileWriter = new FileWriter(file, true);
                writer = new BufferedWriter(fileWriter);


            } catch (IOException e) {
                e.printStackTrace();
                fileWriter = null;
            }
        }

        private void closeFile() {
            // Clearing the handler first makes later FileLogger write, flush and close calls
            // no-ops.
            handler = null;
            try {
                if (null != fileWriter) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // prepare must come before the handler is built, as a Handler made without a looper
            // argument binds to the current thread's looper.
            Looper.prepare();
            this.handler = new WriterHandler(this);
            synchronized (lock) {
                ready = true;
                lock.notify();
            }
            // Handles messages until quitLooper runs; only then is the file closed and ready
            // cleared.
            Looper.loop();
            closeFile();
            ready = false;
        }

        private void waitForReady() {
            synchronized (lock) {
                // The loop guards against spurious wakeups; an interrupt is ignored and the wait
                // resumes.
                while (!ready) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        private void quitLooper() {
            // Called from handleMessage, so myLooper is the writer thread's looper; quit discards
            // messages still queued after the close.
            Looper looper = Looper.myLooper();
            if (null != looper) looper.quit();
        }

        private void writeLine(String text) {
            try {
                if (null != writer) {
                    writer.write(text);
                    writer.newLine();
                    // Flushing each line puts it in the file at once.
                    writer.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
