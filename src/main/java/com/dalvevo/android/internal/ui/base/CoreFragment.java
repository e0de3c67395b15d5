/*
 * Base fragment with a one-second tap throttle and an overridable accessor for the host activity.
 */
package com.dalvevo.android.internal.ui.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class CoreFragment extends Fragment {

    protected long mStartTime = 0;

    /**
     * True when 1000 ms or more have passed since the previous call. The stamp updates even on
     * false, so calls at 5000, 5600 and 6800 give true, false, true.
     */
    protected boolean isEnoughTime()
    {
        long mCurrentTime = System.currentTimeMillis();
        boolean enough = mCurrentTime - mStartTime >= 1000;
        mStartTime = mCurrentTime;
        return enough;
    }

    protected Activity getOwnActivity() {
        return getActivity();
    }
}
