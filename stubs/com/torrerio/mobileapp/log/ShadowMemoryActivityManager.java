// Stand-in for the device's per-process memory report: a Robolectric shadow of
// ActivityManager whose getProcessMemoryInfo gives this JVM's own figures in kB,
// read from /proc/self/smaps_rollup. Registered in robolectric.properties.
package com.torrerio.mobileapp.log;

import android.app.ActivityManager;
import android.os.Debug;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowMemoryActivityManager extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get("/proc/self/smaps_rollup"));
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		// Every pid gets the same figures, unlike Android, which measures each requested process;
		// only the other fields are filled.
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			for (String line : lines) {
				String[] fields = line.split("\\s+");
				switch (fields[0]) {
				case "Pss:": infos[i].otherPss = Integer.parseInt(fields[1]); break;
				case "Private_Dirty:": infos[i].otherPrivateDirty = Integer.parseInt(fields[1]); break;
				case "Shared_Dirty:": infos[i].otherSharedDirty = Integer.parseInt(fields[1]); break;
				case "Private_Clean:": infos[i].otherPrivateClean = Integer.parseInt(fields[1]); break;
				case "Shared_Clean:": infos[i].otherSharedClean = Integer.parseInt(fields[1]); break;
				}
			}
		}
		return infos;
	}
}
