/*
 * Checks CoreFragment's tap throttle: the first isEnoughTime call passes, an immediate second call
 * is refused, and moving mStartTime back by 1000 ms lets the next call through.
 */
package com.dalvevo.android.internal.ui.base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreFragmentTest {

    @Test
    public void isEnoughTimeLetsOneTapThroughPerSecond() {
        CoreFragment fragment = new CoreFragment();

        assertTrue(fragment.isEnoughTime());
        assertFalse(fragment.isEnoughTime());
        fragment.mStartTime -= 1000;
        assertTrue(fragment.isEnoughTime());
    }
}
