/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the handler it
 * replaced. When a thread dies, it writes the stack trace with device fields to a crashlog file
 * under LogConfig.logDir, then passes the exception on to the earlier handler. The file size is
 * capped: at construction and before each write, a file already at 100 KB or more is deleted and
 * started afresh.
 */
package app.sdk.crash;

import app.log.LogConfig;
import app.sdk.core.util.DeviceInfo;
import app.sdk.core.util.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler() {
		// The previous default is captured before replacing it, so the crash can still reach it
		// afterwards.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		File logFile = new File(LogConfig.logDir + "/" + "crashlog");
		if (logFile.exists()) {
			if (logFile.length() >= maxSize) {
				logFile.delete();
			}
		}
	}

	/**
	 * 100 * 1024 = 102400 bytes. A trace of that length or more is not written at all. Field
	 * initializers run before the constructor body, so the constructor's size check already sees
	 * this value.
	 */
	private final int maxSize = 100 * 1024;

	private void saveCrashLog(String threadName, String stackTrace) {
		try {
			if (stackTrace != null && stackTrace.length() < maxSize) {
				
				File logFile = new File(LogConfig.logDir + "/" + "crashlog");
				if (logFile.exists()) {
					if (logFile.length() >= maxSize) {
						logFile.delete();
					}
				}
				
				// One record is the app id, device id, brand, model and system version, then the
				// thread name, joined by '&'. A newline and the full trace follow.
				String content = DeviceInfo.getAppId() + "&"
						+ DeviceInfo.getDeviceId() + "&"
						+ DeviceInfo.getBrand() + "&"
						+ DeviceInfo.getPhoneModel() + "&"
						+ DeviceInfo.getSystemVersion() + "&" + threadName
						+ "&\n" + stackTrace + "\n";

				FileUtils.writeFile(content.getBytes(), LogConfig.logDir,
						"/crashlog", false, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable tx) {
		// Without an earlier handler nothing is logged or forwarded, so the crash is neither saved
		// nor passed on here.
		if (null != defaultHandler) {
			StringWriter simpleWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(simpleWriter);
			tx.printStackTrace(printWriter);

			saveCrashLog(thread.getName(), simpleWriter.toString());

			defaultHandler.uncaughtException(thread, tx);
		}
	}

}
