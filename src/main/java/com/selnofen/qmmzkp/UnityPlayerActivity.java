/*
 * Hosts the Unity player in a full-screen activity and connects it to several payment, sharing and
 * config SDKs. onCreate fills the static PointInfo table and starts Unity and KTPlay. It then
 * registers the IWXAPI, initialises MggameAgent and, depending on the SIM's IMSI prefix, the Utils
 * or EgamePay billing SDK, before loading two small persisted values. Results go back to Unity
 * only through UnityPlayer.UnitySendMessage to the SDKManager object, with method names such as
 * payCallBackUnity, getuuid or getOperators. The static fields _instance and instance are set
 * during onCreate, and the Runnables and pushSuccess rely on them, so onCreate must run first.
 */
package com.selnofen.qmmzkp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.ktplay.open.KTPlay;
import com.mggame.MggameAgent;
import com.mggame.mggameI.IMggameNotifyListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unicom.dcLoader.Utils;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UnityPlayerActivity extends Activity
{protected UnityPlayer mUnityPlayer;
/**
 * Set in onCreate and used by every Runnable below and by the telephony lookup inside onCreate
 * itself; it keeps pointing at the most recently created activity.
 */
public static  UnityPlayerActivity _instance = null;
/**
 * -1 means not yet loaded: getSNTime replaces it from the nTime file and setSNTime overwrites it.
 * Because it is static, a loaded value survives activity re-creation within the same process.
 */
public static long nT = -1;
/**
 * Uses the same -1 sentinel as nT, backed by the nState file; pushSuccess stores 0 here through
 * setNState.
 */
public static int nS = -1;

/**
 * Keyed by point ID string. onCreate puts 17 entries, and because put replaces existing keys, a
 * re-created activity refreshes those entries instead of growing the map.
 */
public static Map<String,Info> PointInfo = new HashMap<String,Info>();

@Override protected void onCreate(Bundle savedInstanceState)
{requestWindowFeature(Window.FEATURE_NO_TITLE);
super.onCreate(savedInstanceState);
// Assigned before the telephony lookup below, which reaches the system service through _instance.
_instance = this;


		// Prices are kept as text, and they include a fractional value, "0.1" under key "1", so
		// they cannot be read as whole numbers.
		Info Info1 = new Info();
		Info1.Name = "22钻石";
		Info1.Price = "2";
		PointInfo.put("102",Info1);
		
		Info Info2 = new Info();
		Info2.Name = "1钻石";
		Info2.Price = "1";
		PointInfo.put("101",Info2);
		
		Info Info3 = new Info();
		Info3.Name = "复活1次";
		Info3.Price = "2";
		PointInfo.put("12",Info3);
		
		Info Info4 = new Info();
		Info4.Name = "章节解锁";
		Info4.Price = "4";
		PointInfo.put("17",Info4);
		
		Info Info5 = new Info();
		Info5.Name = "406钻石";
		Info5.Price = "29";
		PointInfo.put("105",Info5);
		
		Info Info6 = new Info();
		Info6.Name = "156钻石";
		Info6.Price = "12";
		PointInfo.put("104",Info6);
		
		Info Info7 = new Info();
		Info7.Name = "72钻石";
		Info7.Price = "6";
		PointInfo.put("103",Info7);
		
		
		Info Info8 = new Info();
		Info8.Name = "幸运礼包";
		Info8.Price = "0.1";
		PointInfo.put("1",Info8);
		
		Info Info9 = new Info();
		Info9.Name = "超值礼包";
		Info9.Price = "10";
		PointInfo.put("3",Info9);
		
		Info Info10 = new Info();
		Info10.Name = "王者礼包";
		Info10.Price = "19";
		PointInfo.put("4",Info10);
		
		Info Info11 = new Info();
		Info11.Name = "忍小喵礼包";
		Info11.Price = "19";
		PointInfo.put("5",Info11);
		
		Info Info12 = new Info();
		Info12.Name = "至尊礼包";
		Info12.Price = "29";
		PointInfo.put("6",Info12);
		
		Info Info13 = new Info();
		Info13.Name = "震撼礼包";
		Info13.Price = "29";
		PointInfo.put("7",Info13);
		
		Info Info14 = new Info();
		Info14.Name = "购买5次重生";
		Info14.Price = "8";
		PointInfo.put("14",Info14);
		
		Info Info15 = new Info();
		Info15.Name = "获取全部奖励";
		Info15.Price = "20";
		PointInfo.put("16",Info15);
		
		Info Info16 = new Info();
		Info16.Name = "灭世魔焰狂刀";
		Info16.Price = "15";
		PointInfo.put("9",Info16);
		
		Info Info17 = new Info();
		Info17.Name = "天煞雷劫剑";
		Info17.Price = "15";
		PointInfo.put("10",Info17);
		
		getWindow().setFormat(PixelFormat.RGBX_8888);
		
		// The player view becomes the entire content and takes focus so that key events reach it.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		KTPlay.startWithAppKey(this, "YOUR_KTPLAY_APP_KEY", "YOUR_KTPLAY_APP_SECRET");
		// Asks the SDKManager object in Unity to run LoginKTPlay right after KTPlay has been
		// started.
		UnityPlayer.UnitySendMessage("SDKManager","LoginKTPlay","");
		// Sets the static instance and api fields that shareToWeChat and pushSuccess depend on.
		regToWeChat();

	TelephonyManager telephonyManager = (TelephonyManager) UnityPlayerActivity._instance.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE); 
	// getSubscriberId returns the IMSI, or null when none is available; both branches still
	// initialise MggameAgent and request its config.
	String simID = telephonyManager.getSubscriberId();
	if(simID == null)
	{
		MggameAgent.init(this);
		mggameGetConfig();
	}
	else
	{
		MggameAgent.init(this);
		mggameGetConfig();
		// IMSI prefixes: 46001/46006 China Unicom, 46003/46005/46011 China Telecom
		if(simID.startsWith("46001") || simID.startsWith("46006"))
		{
			// The listener passed at init does nothing; per-purchase results are handled by the
			// listener that liantongpay supplies.
			Utils.getInstances().initPayContext(UnityPlayerActivity._instance, new Utils.UnipayPayResultListener() {
				public void PayResult(String orderId, int returnCode, int result, String msg) {
					
				}

			});
		}
		else if(simID.startsWith("46003") || simID.startsWith("46005") || simID.startsWith("46011") )
		{
			// Any other prefix, such as 46000, initialises neither carrier SDK here.
			EgamePay.init(this);
		}
	}

    
    // Primes the nT and nS caches from their files so later reads skip the disk; the return values
    // are ignored here.
    getSNTime();
    getNState();
}


    
    public void showNotification(){
    }
    
	/**
	 * Stores a time 30 seconds ahead: with currentTimeMillis at 1000000, nT becomes 1030000 and
	 * the file holds those 8 bytes big-endian. MODE_PRIVATE truncates the old content, so the file
	 * holds one value at a time.
	 */
	public void setSNTime() {
		 try{
		        FileOutputStream outputStream = this.openFileOutput("nTime", Context.MODE_PRIVATE);
		        
		        nT = System.currentTimeMillis() + 30 * 1000;
		        
				ByteArrayOutputStream boutput = new ByteArrayOutputStream();
				DataOutputStream doutput = new DataOutputStream(boutput);
				try {
					doutput.writeLong(nT);
					outputStream.write(boutput.toByteArray());
					doutput.close();
					boutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    }
	}
	/**
	 * Writes nTag as a 4-byte big-endian int in place of any earlier file content. The static
	 * cache is updated before the write, so getNState returns the new value even if writing
	 * throws.
	 */
	public void setNState(int nTag) {
		 try{
		        FileOutputStream outputStream = this.openFileOutput("nState", Context.MODE_PRIVATE);
		        
		        nS = nTag;
		        
				ByteArrayOutputStream boutput = new ByteArrayOutputStream();
				DataOutputStream doutput = new DataOutputStream(boutput);
				try {
					doutput.writeInt(nS);
					outputStream.write(boutput.toByteArray());
					doutput.close();
					boutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    }
	}
	/**
	 * Reads the file only while nT is -1. A missing file, or one whose size is not exactly 8
	 * bytes, leaves nT at -1; the caller then gets -1 and the next call tries again.
	 */
	public long getSNTime()
	{
		if(nT == -1)
		{

		    try {
		        FileInputStream fin = this.openFileInput("nTime");
		        try {
			        int length = fin.available();
			        
			        // Long.BYTES is 8, so a file of any other size is skipped rather than partly
			        // decoded.
			        if(length == Long.BYTES)
			        {
				        byte[] buffer = new byte[length];  
				       
				        fin.read(buffer);

						ByteArrayInputStream binput = new ByteArrayInputStream(buffer);
						DataInputStream dinput = new DataInputStream(binput);
						nT = dinput.readLong();
						dinput.close();
						binput.close();
			        }
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					try {
						fin.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

		       
		    } catch (FileNotFoundException e) {
		    	
		        e.printStackTrace();
		    }
		}
		   return nT;
	}
	
	/**
	 * Mirrors getSNTime for the nState file, using a 4-byte int, and returns -1 while no valid
	 * file exists.
	 */
	public int getNState()
	{
		if(nS == -1)
		{
			
			
		    try {
		        FileInputStream fin = this.openFileInput("nState");
		        try {
			        int length = fin.available();
			        
			        if(length == Integer.BYTES)
			        {
				        byte[] buffer = new byte[length];  
				       
				        fin.read(buffer);

						ByteArrayInputStream binput = new ByteArrayInputStream(buffer);
						DataInputStream dinput = new DataInputStream(binput);
						nS = dinput.readInt();
						dinput.close();
						binput.close();
			        }
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					try {
						fin.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

		       
		    } catch (FileNotFoundException e) {
		    	
		        e.printStackTrace();
		    }
		}
		return nS;
	}
	
/**
 * Relies on the static instance set by regToWeChat during onCreate, and records 0 as the stored
 * state.
 */
public static void pushSuccess()
{
	((UnityPlayerActivity)instance).setNState(0);
}
/**
 * Stops the Unity player before the activity itself is torn down.
 */
protected void onDestroy ()
{mUnityPlayer.quit();
super.onDestroy();
}

// Pause Unity
@Override protected void onPause()
{KTPlay.onPause(this);
super.onPause();
mUnityPlayer.pause();
}

// Resume Unity
@Override protected void onResume()
{
	
	KTPlay.onResume(this);
	super.onResume();
	
	mUnityPlayer.resume();
}

// This ensures the layout will be correct.
@Override public void onConfigurationChanged(Configuration newConfig)
{super.onConfigurationChanged(newConfig);
mUnityPlayer.configurationChanged(newConfig);
}

// Notify Unity of the focus change.
@Override public void onWindowFocusChanged(boolean hasFocus)
{super.onWindowFocusChanged(hasFocus);
mUnityPlayer.windowFocusChanged(hasFocus);
}

// For some reason the multiple keyevent type is not supported by the ndk.
// Force event injection by overriding dispatchKeyEvent().
@Override public boolean dispatchKeyEvent(KeyEvent event)
{if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
return mUnityPlayer.injectEvent(event);
return super.dispatchKeyEvent(event);
}

// Pass any events not handled by (unfocused) views straight to UnityPlayer
@Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }
/**
 * Key down, touch and generic motion events go to the player as well, and its return value decides
 * whether the event counts as handled.
 */
@Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
@Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
@Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }


//微信分享
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * shareToWeChat compares getWXAppSupportAPI against this value, and the installed app must
	 * report at least this much before a timeline share is attempted.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Both fields are set by regToWeChat, so shareToWeChat and pushSuccess rely on onCreate having
	 * run first.
	 */
	private static IWXAPI api;
	private static Activity instance;

	//初始化并注册
	private void regToWeChat(){
		instance = UnityPlayerActivity.this;
		// Creates the API object bound to APP_ID, then registers that same ID with it.
		api = WXAPIFactory.createWXAPI(instance, APP_ID);
		api.registerApp(APP_ID);
	}

	/**
	 * Builds a webpage message with the app icon as its thumbnail and posts it to the timeline
	 * scene; no result is reported back to Unity.
	 */
	public void shareToWeChat(String url, String title, String description){
		//判断SDK是否支持
		if(api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION){
			WXWebpageObject webPage = new WXWebpageObject();
			webPage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webPage);
			msg.title = title;
			msg.description = description;
			Bitmap thumb = BitmapFactory.decodeResource(instance.getResources(), com.fg.game.neko2016.R.drawable.app_icon);
			msg.setThumbImage(thumb);	
			final SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Gives each request a distinct transaction string, for example "webpage123456" when
			// the clock reads 123456 ms.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		}
		else{
			// Shown when the installed app reports a support level below the constant.
			Toast.makeText(instance, "\u00ce\u00a2\u00d0\u00c5\u00b0\u00e6\u00b1\u00be\u00b9\u00fd\u00b5\u00cd", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A null type yields just the millisecond digits.
	 */
	private String buildTransaction(String type){  
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	
	/**
	 * Forwards the config result string to Unity's MggameOnResult; a null result is dropped and
	 * status is never read.
	 */
	private void mggameGetConfig(){
		MggameAgent.getConfig(new IMggameNotifyListener() {
            
            @Override
            public void onResult(int status, String result) {
                if (result != null) {
                	 UnityPlayer.UnitySendMessage("SDKManager","MggameOnResult",result);
                }
                
            }
        });
	}
	
	/**
	 * This wrapper and mggameAgentEn pass straight through to MggameAgent.
	 */
	private void mggameAgentJd(String price){
		MggameAgent.mggameAgentJd(price);
	}
	
	private void mggameAgentEn(){
		MggameAgent.mggameAgentEn();
	}

	public void ShowPhoneView(String str) {

		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}
  
 
  /**
   * Replies to Unity with a fixed app ID string. Like the methods below, it posts to the UI thread
   * through _instance before messaging Unity.
   */
  public void getappid(){

		 _instance.runOnUiThread(new Runnable()
			{	@Override
				public void run()
				{
					UnityPlayer.UnitySendMessage("SDKManager","getappid","qmmrkp");
				}
			});
	  }  

  public void getuuid(){

		 _instance.runOnUiThread(new Runnable()
			{	@Override
				public void run()
				{
					// ANDROID_ID is cut to at most 16 characters and the IMEI to at most 15, so
					// the reply is at most 32 characters including the trailing "g".
					String deviceid = Settings.Secure.getString(_instance.getContentResolver(),    
							 Settings.Secure.ANDROID_ID);
					 
					if(deviceid.length() > 16)
					{
						deviceid = deviceid.substring(0, 16);
					}
					
					
					    TelephonyManager tm = (TelephonyManager) _instance.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
					    
					    String imei = tm.getDeviceId();
					    
					    // A device without telephony has no IMEI: the ID alone is sent then.
					    if(imei == null)
					    {
					    	imei = "";
					    }
					    else if(imei.length() > 15)
						{
					    	imei = imei.substring(0, 15);
						}
					    
					    			    
					// Example: IMEI 123456789012345 and ID abcdef0123456789 give
					// 123456789012345abcdef0123456789g.
					UnityPlayer.UnitySendMessage("SDKManager","getuuid",imei+deviceid+"g");
				}
			});
	  } 
  
  public void getTalkChannel(){

		 _instance.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					
					// Sends whatever Tool.getMDString returns for the TD_CHANNEL key with "migu"
					// as its second argument.
					UnityPlayer.UnitySendMessage("SDKManager","getTalkChannel",Tool.getMDString("TD_CHANNEL", "migu"));

				}
			});
	  } 
  
 public void getOperators(){
	 
	 _instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				TelephonyManager telephonyManager = (TelephonyManager) UnityPlayerActivity._instance.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
				 
				String simID = telephonyManager.getSubscriberId();

				// Map the IMSI prefix to the carrier name expected by the game
				if(simID != null)
				{
					// An unknown prefix or a null IMSI sends nothing, so in those cases Unity
					// receives no getOperators reply.
					if(simID.startsWith("46000") || simID.startsWith("46002") || simID.startsWith("46007") || simID.startsWith("46020"))
					{
						UnityPlayer.UnitySendMessage("SDKManager","getOperators","migu");
					}
					else if(simID.startsWith("46001") || simID.startsWith("46006"))
					{
						UnityPlayer.UnitySendMessage("SDKManager","getOperators","liantong");							
					}
					else if(simID.startsWith("46003") || simID.startsWith("46005") || simID.startsWith("46011") )
					{
						UnityPlayer.UnitySendMessage("SDKManager","getOperators","dianxin");	
						
					}
				}
				
			}
		});
 }
  
 /**
  * Pays through EgamePay with pid as toolsAlias. A cancel is reported as "failed", just like a
  * failure, so Unity cannot tell the two apart.
  */
 public void dianxinpay(String pid,String allowPayTag){
	  
	   _instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
		
				    HashMap<String,String> payParams = new HashMap<String,String>();  
				        payParams.put("toolsAlias", pid);  

				         EgamePay.pay(_instance, payParams, new EgamePayListener() {  
				          
				           @Override  
				           public void paySuccess(Map<String, String> params) {  
				              
				        	    UnityPlayer.UnitySendMessage("SDKManager","payCallBackUnity","success");
				           }  
				          
				           @Override  
				           public void payFailed(Map<String, String> params, int arg1) {  
				              UnityPlayer.UnitySendMessage("SDKManager","payCallBackUnity","failed");
				              
				           }  
				          
				           @Override  
				           public void payCancel(Map<String, String> params) {  
				              
				        	   UnityPlayer.UnitySendMessage("SDKManager","payCallBackUnity","failed");
				               
				           }  
				   
				       });  
			}
		});
 }
  
 /**
  * Uses the Utils SDK that onCreate sets up for the matching IMSI prefixes; pid must be
  * effectively final for the inner classes to capture it.
  */
 public void liantongpay(String pid,String allowPayTag){
	 _instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Utils.getInstances().pay(_instance, pid,new Utils.UnipayPayResultListener() {
					public void PayResult(String orderId, int returnCode, int result, String msg) {
						// Only returnCode 1 counts as success. result and msg are never consulted,
						// so any other code becomes "failed" whatever its message says.
						if(returnCode == 1)
						{

							UnityPlayer.UnitySendMessage("SDKManager","payCallBackUnity","success");
						}
						else
						{

							UnityPlayer.UnitySendMessage("SDKManager","payCallBackUnity","failed");
						}

					}

				});
			}
		});
	 
 }
 
 /**
  * Always answers Unity with "failed" on the UI thread, and no payment is attempted.
  */
 public void sanfangpay(String allowPayTag){
	   _instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				UnityPlayer.UnitySendMessage("SDKManager","payCallBackUnity","failed");
				
			}
		});
 }
 
 /**
  * Only notifies Unity's miguExit method; the activity itself is not finished here.
  */
 public void gameExit()
 {
	 _instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				UnityPlayer.UnitySendMessage("SDKManager","miguExit","");
				
			}
		});
 }
}
