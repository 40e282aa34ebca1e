/*
 * Abstract handlers for a load that finished, failed or was cancelled, each given the path.
 */
package com.alrivel.lib.callback;

public abstract class LoadCallback {
    public abstract void onLoaded(String path);
    public abstract void onFailed(String path);
    public abstract void onCancelled(String path);
}
