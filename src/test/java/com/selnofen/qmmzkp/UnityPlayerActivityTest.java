/*
 * Checks UnityPlayerActivity under Robolectric by reading the log lines that the UnityPlayer,
 * billing, KTPlay, Mggame and WeChat classes write when the activity calls them. The tests cover
 * onCreate, billing and operator choice by IMSI prefix, payment answers, WeChat sharing, dialing,
 * saved notification state, and the forwarding of lifecycle and input. Several values are static
 * and outlive an activity: nT, nS, the Egame answer, the Unicom return code and ShadowLog. start
 * therefore resets them before building, and log() clears the log after each read, so every
 * assertion sees only output from the steps just before it.
 */
package com.selnofen.qmmzkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.egame.terminal.paysdk.EgamePay;

import com.unicom.dcLoader.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest
{
	Application app = RuntimeEnvironment.getApplication();

	/** Starts the activity as Android does, with the SIM's IMSI (null for none). */
	UnityPlayerActivity start(String imsi)
	{
		// The IMSI is set before the build so that onCreate's billing setup sees it.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
		// -1 makes the notification getters reload from their files, as
		// notificationStateSurvivesAFreshProcess relies on.
		UnityPlayerActivity.nT = -1;
		UnityPlayerActivity.nS = -1;
		EgamePay.setAnswer(EgamePay.FAILED);
		Utils.setReturnCode(2);
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Drops onCreate's output, so a test's first log() shows only its own calls.
		ShadowLog.clear();
		return activity;
	}

	/** What the stand-ins logged since the last clear, "tag: message" a line; messages to Unity are under UnityPlayer. */
	static String log()
	{
		StringBuilder text = new StringBuilder();
		for(ShadowLog.LogItem item : ShadowLog.getLogs())
			if(!item.tag.equals("LifecycleMonitor")) text.append(item.tag).append(": ").append(item.msg).append('\n');
		ShadowLog.clear();
		return text.toString();
	}

	@Test public void onCreateFillsPointsAndStartsSdks()
	{
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(null);
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		assertEquals(17, UnityPlayerActivity.PointInfo.size());
		assertEquals("幸运礼包", UnityPlayerActivity.PointInfo.get("1").Name);
		assertEquals("0.1", UnityPlayerActivity.PointInfo.get("1").Price);
		String log = log();
		assertTrue(log, log.contains("UnityPlayer: SDKManager.LoginKTPlay()"));
		assertTrue(log, log.contains("UnityPlayer: SDKManager.MggameOnResult({\"package\":\"com.fg.game.neko2016\"})"));
	}

	@Test public void onCreateInitialisesBillingByImsiPrefix()
	{
		// Each row pairs an IMSI with the SDK that onCreate should initialise: "460011234567890"
		// starts with 46001, so Unicom's initPayContext is expected, while null and 46000 expect
		// neither SDK.
		String[][] cases = {{null, ""}, {"460001234567890", ""}, {"460011234567890", "Unipay: initPayContext"},
				{"460061234567890", "Unipay: initPayContext"}, {"460031234567890", "EgamePay: init"},
				{"460051234567890", "EgamePay: init"}, {"460111234567890", "EgamePay: init"}};
		for(String[] c : cases)
		{
			shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(c[0]);
			ShadowLog.clear();
			Robolectric.buildActivity(UnityPlayerActivity.class).setup();
			String log = log();
			// The Mggame config request is expected for every IMSI, including none.
			assertTrue(c[0] + "\n" + log, log.contains("MggameOnResult"));
			assertEquals(c[0], c[1].startsWith("Unipay"), log.contains("Unipay: initPayContext"));
			assertEquals(c[0], c[1].startsWith("EgamePay"), log.contains("EgamePay: init"));
		}
	}

	@Test public void answersAppIdChannelAndExit()
	{
		UnityPlayerActivity activity = start(null);
		activity.getappid();
		activity.getTalkChannel();
		activity.sanfangpay("1");
		activity.gameExit();
		assertEquals("UnityPlayer: SDKManager.getappid(qmmrkp)\nUnityPlayer: SDKManager.getTalkChannel(migu)\n"
				+ "UnityPlayer: SDKManager.payCallBackUnity(failed)\nUnityPlayer: SDKManager.miguExit()\n", log());
		Bundle metaData = new Bundle();
		metaData.putString("TD_CHANNEL", "store7");
		// Meta-data is changed after the activity exists, so the second answer shows that the
		// channel is read at each call, through Tool.getMDString's getApplicationInfo lookup.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		activity.getTalkChannel();
		assertEquals("UnityPlayer: SDKManager.getTalkChannel(store7)\n", log());
	}

	@Test public void getuuidCutsImeiAndAndroidIdAndGoesWithoutImei()
	{
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("12345678901234567");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abcdefghijklmnopqr");
		UnityPlayerActivity activity = start(null);
		activity.getuuid();
		// With a 17-digit IMEI, only its first 15 digits start the id; with no IMEI at all, the
		// Android ID part stands alone.
		assertEquals("UnityPlayer: SDKManager.getuuid(123456789012345abcdefghijklmnopg)\n", log());
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
		activity.getuuid();
		assertEquals("UnityPlayer: SDKManager.getuuid(abcdefghijklmnopg)\n", log());
	}

	@Test public void getOperatorsAnswersByImsiPrefix()
	{
		// Prefixes 46000, 46002, 46007 and 46020 map to migu, 46001 and 46006 to liantong, and
		// 46003, 46005 and 46011 to dianxin.
		String[][] cases = {{"460001234567890", "migu"}, {"460021234567890", "migu"}, {"460071234567890", "migu"},
				{"460201234567890", "migu"}, {"460011234567890", "liantong"}, {"460061234567890", "liantong"},
				{"460031234567890", "dianxin"}, {"460051234567890", "dianxin"}, {"460111234567890", "dianxin"}};
		for(String[] c : cases)
		{
			start(c[0]).getOperators();
			assertEquals(c[0], "UnityPlayer: SDKManager.getOperators(" + c[1] + ")\n", log());
		}
		start(null).getOperators();
		// An IMSI outside the 460 country code is expected to send no operator message at all.
		start("310260000000000").getOperators();
		assertEquals("", log());
	}

	@Test public void dianxinpayAnswersByEgameOutcome()
	{
		UnityPlayerActivity activity = start("460031234567890");
		activity.dianxinpay("7", "1");
		// dianxinpay's first argument reaches Egame as the toolsAlias parameter; a cancelled
		// payment is reported as failed, the same as a declined one.
		assertEquals("EgamePay: pay {toolsAlias=7}\nUnityPlayer: SDKManager.payCallBackUnity(failed)\n", log());
		EgamePay.setAnswer(EgamePay.CANCELLED);
		activity.dianxinpay("7", "1");
		assertTrue(log().endsWith("payCallBackUnity(failed)\n"));
		EgamePay.setAnswer(EgamePay.PAID);
		activity.dianxinpay("7", "1");
		assertTrue(log().endsWith("payCallBackUnity(success)\n"));
	}

	@Test public void liantongpayAnswersSuccessOnlyForReturnCodeOne()
	{
		UnityPlayerActivity activity = start("460011234567890");
		activity.liantongpay("102", "1");
		assertEquals("Unipay: pay 102\nUnityPlayer: SDKManager.payCallBackUnity(failed)\n", log());
		// The Unicom result counts as success only for return code 1; the default 2 answers
		// failed.
		Utils.setReturnCode(1);
		activity.liantongpay("102", "1");
		assertTrue(log().endsWith("payCallBackUnity(success)\n"));
	}

	@Test public void shareToWeChatNeedsTheTimelineVersion()
	{
		UnityPlayerActivity activity = start(null);
		// With no com.tencent.mm installed, the supported API reads as 0, so the activity only
		// shows a toast and sends nothing.
		activity.shareToWeChat("http://example.com/", "Title", "Text");
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals("", log());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.versionCode = 0x21020001;
		shadowOf(app.getPackageManager()).installPackage(wechat);
		activity.shareToWeChat("http://example.com/", "Title", "Text");
		// The request is expected in scene 1 (timeline), with a transaction of "webpage" followed
		// by digits and a thumbnail attached.
		assertTrue(log().matches("WXAPI: sendReq scene=1 transaction=webpage\\d+ url=http://example.com/ title=Title description=Text thumb=true\n"));
	}

	@Test public void showPhoneViewOpensTheDialer()
	{
		UnityPlayerActivity activity = start(null);
		activity.ShowPhoneView("10086");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
	}

	@Test public void notificationStateSurvivesAFreshProcess() throws Exception
	{
		UnityPlayerActivity activity = start(null);
		assertEquals(-1, activity.getSNTime());
		assertEquals(-1, activity.getNState());
		activity.setSNTime();
		long deadline = UnityPlayerActivity.nT;
		// setSNTime is expected to set a deadline about 30 seconds ahead; one second of slack
		// covers the time the test itself takes.
		assertTrue(Math.abs(deadline - System.currentTimeMillis() - 30 * 1000) < 1000);
		activity.setNState(3);
		UnityPlayerActivity.nT = -1;
		UnityPlayerActivity.nS = -1;
		// Both values come back after the static copies are reset, so they must have been saved to
		// storage.
		assertEquals(deadline, activity.getSNTime());
		assertEquals(3, activity.getNState());
		// pushSuccess is expected to reset the saved state to 0 and not just the static copy,
		// which is why nS is cleared before reading.
		UnityPlayerActivity.pushSuccess();
		UnityPlayerActivity.nS = -1;
		assertEquals(0, activity.getNState());
		// The nTime and nState files are overwritten with three bytes, and both getters are then
		// expected to fall back to -1.
		for(String name : new String[] {"nTime", "nState"})
		{
			FileOutputStream out = activity.openFileOutput(name, 0);
			out.write(new byte[] {1, 2, 3});
			out.close();
		}
		UnityPlayerActivity.nT = -1;
		UnityPlayerActivity.nS = -1;
		assertEquals(-1, activity.getSNTime());
		assertEquals(-1, activity.getNState());
	}

	@Test public void mggameCallsReachTheAgent() throws Exception
	{
		UnityPlayerActivity activity = start(null);
		// The methods are reached by reflection with setAccessible, so they need not be public.
		Method jd = UnityPlayerActivity.class.getDeclaredMethod("mggameAgentJd", String.class);
		Method en = UnityPlayerActivity.class.getDeclaredMethod("mggameAgentEn");
		jd.setAccessible(true);
		en.setAccessible(true);
		jd.invoke(activity, "6");
		en.invoke(activity);
		assertEquals("MggameAgent: mggameAgentJd 6\nMggameAgent: mggameAgentEn\n", log());
	}

	@Test public void lifecycleAndInputReachThePlayer()
	{
		org.robolectric.android.controller.ActivityController<UnityPlayerActivity> controller =
				Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		ShadowLog.clear();
		controller.pause().resume();
		// Each lifecycle step reaches KTPlay before the Unity player.
		assertEquals("KTPlay: onPause\nUnityPlayer: pause\nKTPlay: onResume\nUnityPlayer: resume\n", log());
		UnityPlayerActivity activity = controller.get();
		// Both calls are expected to return true, which is what UnityPlayer.injectEvent answers
		// for each event.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		String log = log();
		assertTrue(log, log.contains("UnityPlayer: injectEvent KeyEvent { action=ACTION_DOWN"));
		assertTrue(log, log.contains("UnityPlayer: injectEvent MotionEvent { action=ACTION_DOWN"));
		// Only the final quit is checked, since the teardown also logs pause and other lines.
		controller.pause().stop().destroy();
		log = log();
		assertTrue(log, log.contains("UnityPlayer: quit\n"));
	}
}
