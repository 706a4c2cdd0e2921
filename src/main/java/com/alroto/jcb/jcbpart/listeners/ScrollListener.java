package com.alroto.jcb.jcbpart.listeners;

public interface ScrollListener {
    void onScroll(float progress);
}
