/*
 * Abstract handler that receives a single untyped result object.
 */
package com.alrivel.lib.callback;

public abstract class ResultCallback {
    public abstract void onResult(Object result);
}
