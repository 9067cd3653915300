// Stand-in for the Cocos2d-x script engine: it logs each script.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    /**
     * Logs, never evaluates.
     */
    public static int evalString(String value) { return android.util.Log.i("JS", value); }
}
