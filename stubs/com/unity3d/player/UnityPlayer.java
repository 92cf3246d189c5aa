// Stand-in for the Unity engine's player view: it renders nothing and logs what it is given.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public static final String TAG = "UnityPlayer";

	public UnityPlayer(Context context)
	{
		super(context);
	}

	/** A message to a game object's method, as the game's scripts would receive it. */
	public static void UnitySendMessage(String gameObject, String method, String value)
	{
		Log.i(TAG, gameObject + "." + method + "(" + value + ")");
	}

	public void quit() { Log.i(TAG, "quit"); }
	public void pause() { Log.i(TAG, "pause"); }
	public void resume() { Log.i(TAG, "resume"); }
	public void configurationChanged(Configuration newConfig) { Log.i(TAG, "configurationChanged " + newConfig); }
	public void windowFocusChanged(boolean hasFocus) { Log.i(TAG, "windowFocusChanged " + hasFocus); }

	public boolean injectEvent(InputEvent event)
	{
		Log.i(TAG, "injectEvent " + event);
		return true;
	}
}
