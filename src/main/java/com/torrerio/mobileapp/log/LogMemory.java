/*
 * Appends one timestamped line of this app's process memory figures (USS, PSS, RSS) to a per-day
 * log file under a caller-given path prefix, and can empty the last file written. write builds the
 * file name from today's date, reads memory through getRunningAppProcessInfo, and appends one
 * CRLF-terminated line. clear depends on m_filePath, which only write sets, so it does nothing
 * until write has run once.
 */
package com.torrerio.mobileapp.log;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 内存日志
 *
 */
@SuppressWarnings("javadoc")
public class LogMemory {

	static String m_LogName = null;
	static String m_filePath = null;

	/**
	 * The name follows the yyyy-MM-dd pattern plus a fixed suffix, so each calendar day starts a
	 * new file.
	 */
	private static String getLogName() {
		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf.format(date);
		m_LogName = dateString + "_LogMemory.log";
		return m_LogName;
	}

	/**
	 * 写日志
	 * 
	 * @param context
	 * @param message
	 * @param pathname
	 */
	public static void write(Context context, String message, String pathname) {
		try {
			// pathname is concatenated without a separator, so it must end with one; "logs/"
			// yields a file inside logs, while "logs" yields a sibling file whose name starts with
			// logs.
			File file = new File(pathname + getLogName());
			if (file.exists() == false) {
				try {
					file.getParentFile().mkdirs();
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			// If no process matches the package name, every figure is zero and the line still gets
			// written.
			ProcessMemoryInfo minfo = LogMemory
					.getRunningAppProcessInfo(context);
			String strLine = null;
			m_filePath = pathname + getLogName();

			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String strTime = sdf.format(Calendar.getInstance().getTime());
			strLine = strTime + " " + message + "#消耗内存USS:" + minfo.uss
					+ ",PSS:" + minfo.pss + ",RSS:" + minfo.rss + "\r\n";

			try {
				// Seeking to the current length makes each write an append instead of overwriting
				// earlier lines.
				raf.seek(file.length());
				// getBytes uses the platform default charset for the Chinese label text.
				raf.write(strLine.getBytes());
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 清空日志
	 */
	public static void clear() {
		// 尚未写过日志时没有可清空的文件
		if (m_filePath == null) {
			return;
		}
		File file = new File(m_filePath);
		// A missing file is left missing; only an existing one is deleted and recreated empty.
		if (file.exists() == true) {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static ProcessMemoryInfo getRunningAppProcessInfo(Context pContext) {

		String packageName = pContext.getPackageName();

		ActivityManager mActivityManager = (ActivityManager) pContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager
				.getRunningAppProcesses();

		ProcessMemoryInfo minfo = new ProcessMemoryInfo();

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
			String processName = appProcess.processName;

			// Only the first process named exactly like the package matches, so a separately named
			// process of the same app is never measured.
			if ((processName != null) && (processName.equals(packageName))) {

				int pid = appProcess.pid;
				int uid = appProcess.uid;

				int pids[] = { pid };

				Debug.MemoryInfo[] memoryInfos = mActivityManager
						.getProcessMemoryInfo(pids);

				// 获取进程占用的内存
				int USS = memoryInfos[0].getTotalPrivateDirty();
				int PSS = memoryInfos[0].getTotalPss();
				// All four Debug.MemoryInfo totals are in kilobytes, so RSS is reported in
				// kilobytes too.
				int RSS = memoryInfos[0].getTotalPrivateDirty() + memoryInfos[0].getTotalPrivateClean()
						+ memoryInfos[0].getTotalSharedDirty() + memoryInfos[0].getTotalSharedClean();

				System.out.println("内存# USS:" + USS + ",PSS:" + PSS + ",RSS:"
						+ RSS);

				minfo.pid = pid;
				minfo.uid = uid;
				minfo.rss = RSS;
				minfo.pss = PSS;
				minfo.uss = USS;
				minfo.processName = processName;

				return minfo;
			}
		}
		return minfo;
	}
}
