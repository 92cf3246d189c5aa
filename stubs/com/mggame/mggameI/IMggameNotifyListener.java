// Stand-in for the Mggame config agent's listener interface.
package com.mggame.mggameI;

public interface IMggameNotifyListener
{
	void onResult(int status, String result);
}
