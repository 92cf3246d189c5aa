// Stand-in for China Unicom's billing: no money moves, and every payment answers unpaid
// (returnCode 2) unless a test sets returnCode 1.
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils
{
	public static final String TAG = "Unipay";
	private static final Utils INSTANCE = new Utils();
	private static int returnCode = 2;

	public interface UnipayPayResultListener
	{
		void PayResult(String orderId, int returnCode, int result, String msg);
	}

	/** For tests only. */
	public static void setReturnCode(int returnCode) { Utils.returnCode = returnCode; }

	public static Utils getInstances() { return INSTANCE; }

	public void initPayContext(Context context, UnipayPayResultListener listener) { Log.i(TAG, "initPayContext"); }

	public void pay(Context context, String payCode, UnipayPayResultListener listener)
	{
		Log.i(TAG, "pay " + payCode);
		listener.PayResult(payCode + System.currentTimeMillis(), returnCode, returnCode == 1 ? 0 : -1, returnCode == 1 ? "paid" : "unpaid");
	}
}
