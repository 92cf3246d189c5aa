// Stand-in for the Mggame config agent and its server: the config is made from what init was given.
package com.mggame;

import android.content.Context;
import android.util.Log;

import com.mggame.mggameI.IMggameNotifyListener;

public class MggameAgent
{
	public static final String TAG = "MggameAgent";
	private static Context context;

	public static void init(Context context)
	{
		MggameAgent.context = context;
		Log.i(TAG, "init " + context.getPackageName());
	}

	/** Answers at once: status 0 and the config, or -1 and null before init. */
	public static void getConfig(IMggameNotifyListener listener)
	{
		if(context == null)
		{
			listener.onResult(-1, null);
			return;
		}
		listener.onResult(0, "{\"package\":\"" + context.getPackageName() + "\"}");
	}

	public static void mggameAgentJd(String price) { Log.i(TAG, "mggameAgentJd " + price); }
	public static void mggameAgentEn() { Log.i(TAG, "mggameAgentEn"); }
}
