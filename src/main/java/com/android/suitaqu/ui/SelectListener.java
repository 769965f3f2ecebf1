/*
 * A single callback, onPageSelected, with no arguments.
 */
package com.android.suitaqu.ui;

public interface SelectListener {
    void onPageSelected();
}
