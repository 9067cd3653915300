// Stand-in for Facebook's CallbackManager.
package com.facebook;

import android.content.Intent;
import java.util.function.BiConsumer;

public class CallbackManager {
    private final java.util.HashMap<Integer, BiConsumer<Integer, Intent>> callbacks = new java.util.HashMap<>();
    public static class Factory { public static CallbackManager create() { return new CallbackManager(); } }
    public void register(int requestCode, BiConsumer<Integer, Intent> callback) { callbacks.put(requestCode, callback); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { callbacks.getOrDefault(requestCode, (r, d) -> { }).accept(resultCode, data); }
}
