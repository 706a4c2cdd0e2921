/*
 * ViewPager's page change listener under this package's name, adding nothing.
 */
package com.alroto.jcb.jcbpart.listeners;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
