/*
 * Robolectric tests for LogMemory.write, which appends a timestamped message with USS, PSS and RSS
 * to one dated log file per directory, for LogMemory.clear, which empties the last file written,
 * and for LogTools.getTraceInfo. Write tests go through writeIn, which checks the file name, and
 * match the file's contents against regexes built by line.
 */
package com.torrerio.mobileapp.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class LogMemoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Regex for one log line; the message goes in unescaped, and the three groups capture USS, PSS
	 * and RSS in that order.
	 */
	String line(String message) {
		return "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d " + message
				+ "#消耗内存USS:(\\d+),PSS:(\\d+),RSS:(\\d+)\r\n";
	}

	File writeIn(String dir, String... messages) {
		for (String message : messages) {
			LogMemory.write(context, message, dir);
		}
		// Exactly one file must result, so all messages of one call share the same daily file.
		File[] files = new File(dir).listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_LogMemory.log"));
		return files[0];
	}

	String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void writeAppendsLinesWithTheAppsMemory() throws Exception {
		// The nested directory does not exist yet, so write must create it.
		File file = writeIn(tmp.getRoot() + "/new/dir/", "first", "second");
		Matcher m = Pattern.compile(line("first") + line("second")).matcher(read(file));
		assertTrue(m.matches());
		// Groups 2 and 3 are the first line's PSS and RSS.
		assertTrue(Integer.parseInt(m.group(2)) > 0);
		assertTrue(Integer.parseInt(m.group(3)) >= Integer.parseInt(m.group(2)));
	}

	@Test
	public void writeClosesTheFileWhenTheDiskIsFull() throws Exception {
		File log = writeIn(tmp.getRoot() + "/", "day");
		log.delete();
		// With the log's name linked to /dev/full every write fails for lack of space; afterwards
		// no open descriptor of this process may still point there.
		Files.createSymbolicLink(log.toPath(), Paths.get("/dev/full"));
		LogMemory.write(context, "full", tmp.getRoot() + "/");
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals("/dev/full", fd.getCanonicalPath());
		}
	}

	@Test
	public void writeLogsZerosWhenNoProcessHasThePackageName() throws Exception {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		RunningAppProcessInfo other = new RunningAppProcessInfo("other.app", 1, null);
		((ShadowActivityManager) Shadow.extract(am)).setProcesses(List.of(other));
		File file = writeIn(tmp.getRoot() + "/", "none");
		assertTrue(read(file).matches(line("none").replace("(\\d+)", "0")));
	}

	@Test
	public void clearEmptiesTheLastWrittenFileOnly() throws Exception {
		File file = writeIn(tmp.getRoot() + "/", "kept");
		// With no remembered path, clear must leave files alone; after the next write it truncates
		// that file.
		LogMemory.m_filePath = null;
		LogMemory.clear();
		assertTrue(read(file).matches(line("kept")));
		LogMemory.write(context, "gone", tmp.getRoot() + "/");
		LogMemory.clear();
		assertEquals(0, file.length());
	}

	@Test
	public void getTraceInfoNamesTheCaller() {
		// The expected number is the line of the getTraceInfo call just below.
		int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
		String info = LogTools.getTraceInfo();
		assertEquals("CLASS:\u00a0" + LogMemoryTest.class.getName() + "# METHOD:\u00a0getTraceInfoNamesTheCaller# NUMBER:\u00a0" + line, info);
	}
}
