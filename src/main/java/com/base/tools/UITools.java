/*
 * Sets the action bar's title, doing nothing when no action bar is given.
 */
package com.base.tools;

import android.support.v7.app.ActionBar;

public class UITools {

    public static void setTitle(String strTitle, ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setTitle(strTitle);
        }
    }
}
