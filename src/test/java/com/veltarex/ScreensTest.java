package com.veltarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTestSupport {
    /** Opens the screen that intent names, as Android does. */
    static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void firstStartWalksTheSixPagesOnceThenGoesStraightToTheList() {
        MainActivity main = startMain();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FFActivity.class.getName(), started.getComponent().getClassName());
        FFActivity ff = open(FFActivity.class, started);
        Button next = ff.findViewById(R.id.btn_ff_next);
        ViewGroup page = ff.findViewById(R.id.ff_ll);
        for (int i = 0; i < 6; i++) {
            next.performClick();
            assertEquals(1, page.getChildCount());
            assertFalse(ff.isFinishing());
        }
        next.performClick();
        assertTrue(ff.isFinishing());
        assertEquals("no", PreferenceManager.getDefaultSharedPreferences(ff).getString("ff_ft", ""));
        assertNull(shadowOf(startMain()).getNextStartedActivity());
    }
}
