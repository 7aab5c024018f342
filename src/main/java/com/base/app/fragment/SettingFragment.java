/*
 * An empty support-library Fragment with no layout or behaviour of its own.
 */
package com.base.app.fragment;

import android.support.v4.app.Fragment;

public class SettingFragment extends Fragment {
}
