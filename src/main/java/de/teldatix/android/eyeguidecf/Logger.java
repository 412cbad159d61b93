/*
 * Static logging facade: every message goes to the Android debug log with tag eyeguideCF. When
 * FILE_LOGGING is on, it also goes to a lazily created SDCardLogger that writes timestamped
 * entries to log.txt, resolved through SDCard.getDataFile. The exception overloads log a header
 * and then make one more call per stack frame, so in the file each frame becomes its own
 * timestamped entry.
 */
package de.teldatix.android.eyeguidecf;

import android.util.Log;

import de.teldatix.android.eyeguidecf.util.CommonTools;

import java.io.File;

public final class Logger {
	
	private static SDCardLogger globalLogger = null;
	
	private Logger() {		
	}
	
	private static void checkInstance() {
		if (Logger.globalLogger == null) {
			// 1024*1024 is 1,048,576 bytes, the file length at which appending stops.
			globalLogger = new SDCardLogger(CommonValues.FILE_LOG, 1024*1024);
		}
	}
	
	public static final class SDCardLogger {
		
		private final String filePath;
		private final long maxSize;
		private final StringBuilder msgB;
		
		public SDCardLogger (final String filePath, final long maxSize) {
			this.filePath = filePath;
			this.maxSize = maxSize;
			msgB = new StringBuilder();
		}
		
		public synchronized void log(final String logMsg) {
			
			// The builder is reused across calls and emptied first; method synchronization keeps
			// concurrent entries from mixing.
			if (msgB.length() != 0) {
				msgB.delete(0, msgB.length());
			}
			
			msgB.append("[");
			msgB.append(CommonTools.getTimeStamp("-",":"));
			msgB.append("]");
			msgB.append(CommonValues.CRLF);
			msgB.append(logMsg);
			msgB.append(CommonValues.CRLF);
			
			try {
				File logFile = SDCard.INSTANCE.getDataFile(filePath);
				// Appends only if the file exists and either maxSize is 0, meaning no limit, or
				// the file is shorter than maxSize; once log.txt reaches 1,048,576 bytes, the flag
				// is false for the next entry.
				SDCard.INSTANCE.writeFile(logFile, msgB.toString().getBytes(), logFile.exists() && (maxSize == 0 || logFile.length() < maxSize));
			} catch (Exception e) {
				return;
			}
		}
	}
	
	public static synchronized void log(String message) {
		Log.d("eyeguideCF", message);
		
		if (FeatureConfig.FILE_LOGGING) {
			checkInstance();
			
			globalLogger.log(message);
		}
	}
	
	public static synchronized void log(String message, Exception ex) {
		// The nested log calls re-enter the class lock, which Java allows because monitors are
		// reentrant.
		log(message + CommonValues.CRLF + 
				"Exception: (" +ex.getClass().toString()+ ")" + CommonValues.CRLF + ex.getMessage());
		
		final int sl = ex.getStackTrace().length;
		for (int i = 0; i < sl; i++) {
			Logger.log("     " + ex.getStackTrace()[i].toString());
		}
	}
	
	public static synchronized void log(Exception ex) {
		log("Exception: (" +ex.getClass().toString()+ ")" + CommonValues.CRLF + ex.getMessage());
		
		final int sl = ex.getStackTrace().length;
		for (int i = 0; i < sl; i++) {
			Logger.log("     " + ex.getStackTrace()[i].toString());
		}
	}
	
	public static synchronized void log(Class<?> source, String message) {
		log("Source -> " + source.getName() + CommonValues.CRLF + message);
	}
	
	public static synchronized void log(Class<?> source, Exception ex) {
		log("Source -> " + source.getName() + CommonValues.CRLF + "Exception: (" +ex.getClass().toString()+ ")" + CommonValues.CRLF + ex.getMessage());
		
		final int sl = ex.getStackTrace().length;
		for (int i = 0; i < sl; i++) {
			Logger.log("     " + ex.getStackTrace()[i].toString());
		}
	}
	
	
}
