// Stand-in for the KTPlay community SDK: it logs what the activity tells it.
package com.ktplay.open;

import android.app.Activity;
import android.util.Log;

public class KTPlay
{
	public static final String TAG = "KTPlay";

	public static void startWithAppKey(Activity activity, String appKey, String appSecret)
	{
		Log.i(TAG, "startWithAppKey " + appKey);
	}

	public static void onPause(Activity activity) { Log.i(TAG, "onPause"); }
	public static void onResume(Activity activity) { Log.i(TAG, "onResume"); }
}
