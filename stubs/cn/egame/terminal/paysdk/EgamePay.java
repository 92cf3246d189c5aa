// Stand-in for China Telecom's Egame billing: no money moves, and every payment answers unpaid
// through payFailed unless a test sets another answer.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class EgamePay
{
	public static final String TAG = "EgamePay";
	public static final int FAILED = 0, PAID = 1, CANCELLED = 2;
	private static int answer = FAILED;

	/** For tests only. */
	public static void setAnswer(int answer) { EgamePay.answer = answer; }

	public static void init(Activity activity) { Log.i(TAG, "init"); }

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener)
	{
		Log.i(TAG, "pay " + params);
		if(answer == PAID) listener.paySuccess(params);
		else if(answer == CANCELLED) listener.payCancel(params);
		else listener.payFailed(params, -1);
	}
}
