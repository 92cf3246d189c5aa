package com.selnofen.qmmzkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest
{
	static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	@Test public void onCreateFillsPointsAndStartsSdks()
	{
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		assertEquals(17, UnityPlayerActivity.PointInfo.size());
		assertEquals("幸运礼包", UnityPlayerActivity.PointInfo.get("1").Name);
		assertEquals("0.1", UnityPlayerActivity.PointInfo.get("1").Price);
		List<String> unity = logs(UnityPlayer.TAG);
		assertTrue(unity.toString(), unity.contains("SDKManager.LoginKTPlay()"));
		assertTrue(unity.toString(), unity.contains("SDKManager.MggameOnResult({\"package\":\"com.fg.game.neko2016\"})"));
	}
}
