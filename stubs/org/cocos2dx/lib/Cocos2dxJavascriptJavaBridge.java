// Stand-in for the Cocos2d-x script engine's entry: it records each script in the Android log.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) { return android.util.Log.i("Cocos2dxJavascript", value); }
}
