// Stand-in for the WeChat SDK and app: the supported API is the versionCode of the installed
// package com.tencent.mm (0 without one), and a sent request is logged.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory
{
	public static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(final Context context, String appId)
	{
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			public int getWXAppSupportAPI() {
				try {
					return context.getPackageManager().getPackageInfo("com.tencent.mm", 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					return 0;
				}
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				Log.i(TAG, "sendReq scene=" + req.scene + " transaction=" + req.transaction
						+ " url=" + req.message.mediaObject.webpageUrl + " title=" + req.message.title
						+ " description=" + req.message.description + " thumb=" + (req.message.thumbData != null));
				return true;
			}
		};
	}
}
