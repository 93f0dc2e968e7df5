/*
 * Base Application whose attachBaseContext obtains the ResIdUtils instance in every process, then,
 * only in the main process, loads game configuration before initialising the load helper.
 */
package com.welnemex.sdk.frame;

import android.app.Application;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.black.tools.res.ResIdUtils;
import com.black.tools.runtime.ProcessUtils;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.load.LoadHelper;

public abstract class IApplication extends Application {
	private static final String TAG = IApplication.class.getSimpleName();

	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		BlackLog.showLogD(TAG, "attachBaseContext() -> " + base.getPackageName());
		ResIdUtils.getInstance(base);
		// Other processes stop after the resource step, so configuration and loader state exist
		// only in the main process.
		if (ProcessUtils.isMainProcess(base)) {
			GameConfig.initData(this);
			BlackLog.showLogI(TAG, "attachBaseContext - HotFix.init Come !!");
			LoadHelper.getInstance().init(this);
		}
	}
}
