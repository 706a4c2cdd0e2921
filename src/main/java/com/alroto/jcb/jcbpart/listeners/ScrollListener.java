/*
 * Reports a changed total as a single float value.
 */
package com.alroto.jcb.jcbpart.listeners;

public interface ScrollListener {
    void onTotalChanged(float total);
}
