// Stand-in for the Cocos2d-x JS engine: it logs each script the game would run.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	public static final String TAG = "CocosJS";

	public static int evalString(String value) {
		Log.i(TAG, value);
		return 0;
	}
}
