/*
 * Single no-argument callback run when some action happens.
 */
package com.alroto.jcb.jcbpart.listeners;

public interface ActionCallback {
    void onAction();
}
