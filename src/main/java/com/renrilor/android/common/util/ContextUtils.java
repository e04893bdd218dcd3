package com.renrilor.android.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ContextUtils  {

	/**
	 * Whether or not the application is running under the debug flag
	 * @return
	 */
	public static boolean isDebugBuild(Context ctx) {
		return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
}
