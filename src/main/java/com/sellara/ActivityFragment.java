/*
 * An empty support-library Fragment subclass that adds nothing to Fragment.
 */
package com.sellara;

import android.support.v4.app.Fragment;

public class ActivityFragment extends Fragment {
}
