// Stand-in for the WeChat SDK's API interface.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI
{
	boolean registerApp(String appId);
	int getWXAppSupportAPI();
	boolean sendReq(SendMessageToWX.Req req);
}
