// Stand-in for the RootTools library (com.stericson.RootTools): only isRootAvailable, which looks
// for an su binary in the places a rooted device usually keeps one.
package com.stericson.RootTools;

import java.io.File;

public class RootTools {
	private static final String[] SU_DIRS = { "/system/bin/", "/system/xbin/", "/sbin/",
			"/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/",
			"/data/local/", "/su/bin/" };

	public static boolean isRootAvailable() {
		for (String dir : SU_DIRS)
			if (new File(dir, "su").exists())
				return true;
		return false;
	}
}
