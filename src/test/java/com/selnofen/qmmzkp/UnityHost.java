/*
 * Drives UnityPlayerActivity under Robolectric as a scripted session rather than a checked test.
 * System properties set the IMSI, IMEI, Android ID and an installed WeChat package, and the
 * activity is built only after that, so all of these are in place when its onCreate runs. Each
 * entry of the calls property is then looked up by name and argument count, invoked by reflection
 * and followed by a report. report returns the log size, and run passes it back in as seen, so
 * each log line is printed once across the whole session.
 */
package com.selnofen.qmmzkp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the game's activity: plays the device (-Dimsi, -Dimei, -DandroidId, -Dwechat) and then
 * the game's scripts, calling each of -Dcalls ("method|arg|arg;method...") by name.
 * Run with: mvn -q test -Dtest=UnityHost -Dcalls=...
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	@Test public void run() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		String imsi = System.getProperty("imsi"), imei = System.getProperty("imei");
		String androidId = System.getProperty("androidId"), wechat = System.getProperty("wechat");
		if(imsi != null) shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
		if(imei != null) shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
		if(androidId != null) Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		if(wechat != null)
		{
			PackageInfo info = new PackageInfo();
			info.packageName = "com.tencent.mm";
			// Integer.decode takes decimal or 0x-prefixed hex such as 0x21020001; a malformed
			// value throws NumberFormatException and ends the run.
			info.versionCode = Integer.decode(wechat);
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		System.out.println("onCreate:");
		int seen = report(0, activity);
		String calls = System.getProperty("calls", "");
		// An empty calls property is treated as no calls, because splitting "" would give one
		// entry that looks up a method named "" with no arguments.
		for(String call : calls.isEmpty() ? new String[0] : calls.split(";"))
		{
			// The -1 limit keeps trailing empty arguments: "liantongpay|102|" gives parts
			// [liantongpay, 102, ""], so the method is looked up with two arguments.
			List<String> parts = Arrays.asList(call.split("\\|", -1));
			Method method = find(UnityPlayerActivity.class, parts.get(0), parts.size() - 1);
			Object[] args = parts.subList(1, parts.size()).toArray();
			// Only int parameters are converted; every other argument is passed as a String, so
			// the target must accept that type or invoke throws.
			for(int i = 0; i < args.length; i++)
				if(method.getParameterTypes()[i] == int.class) args[i] = Integer.valueOf((String) args[i]);
			method.setAccessible(true);
			System.out.println(call + ":");
			Object result = method.invoke(activity, args);
			// Draining the main looper runs any work the call posted there before its output is
			// reported.
			shadowOf(Looper.getMainLooper()).idle();
			if(method.getReturnType() != void.class) System.out.println("  returned " + result);
			seen = report(seen, activity);
		}
	}

	/**
	 * Searches the class first and then each superclass, returning the first method with a
	 * matching name and parameter count; between overloads of equal count, the one returned
	 * depends on getDeclaredMethods order.
	 */
	static Method find(Class<?> type, String name, int arity) throws NoSuchMethodException
	{
		for(Class<?> c = type; c != null; c = c.getSuperclass())
			for(Method m : c.getDeclaredMethods())
				if(m.getName().equals(name) && m.getParameterTypes().length == arity) return m;
		throw new NoSuchMethodException(name + " with " + arity + " arguments");
	}

	/** Prints what the stand-ins logged since seen (the messages to Unity among them), toasts and started activities. */
	static int report(int seen, UnityPlayerActivity activity)
	{
		// seen must not exceed the current log size, or subList throws; this holds as long as
		// nothing clears ShadowLog between reports.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for(ShadowLog.LogItem item : logs.subList(seen, logs.size()))
			System.out.println("  " + item.tag + ": " + item.msg);
		if(ShadowToast.getLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		// Resetting clears the toast just printed, so a later report shows it only if a new one
		// was made.
		ShadowToast.reset();
		// Each call consumes the oldest started intent not yet taken, so a given intent is printed
		// once.
		Intent started = shadowOf(activity).getNextStartedActivity();
		if(started != null) System.out.println("  started: " + started.getAction() + " " + started.getDataString()
				+ " flags=0x" + Integer.toHexString(started.getFlags()));
		return logs.size();
	}
}
