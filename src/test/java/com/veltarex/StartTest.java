/*
 * Starts the main screen with no network and checks the local database file in the files folder
 * and the offline flag. The screen must show forty phrases, each rated above the invisible
 * threshold and carrying translations that have a language code and non-empty text. The network
 * button must show the red icon.
 */
package com.veltarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import org.junit.Test;

import java.io.File;

public class StartTest extends AppTestSupport {
    @Test
    public void offlineStartShowsFortyVisiblePhrasesWithTheirTranslations() {
        MainActivity main = startMain();
        assertTrue(new File(main.getFilesDir(), "default.realm").exists());
        assertFalse(myBaseActivity.isConnected);
        assertEquals(40, shownPhrases(main).size());
        for (xPhrase phrase : main.myPhrases) {
            assertTrue(phrase.realmGet$rate() > myBaseActivity.RATE_FOR_INVISIBLE);
            assertFalse(phrase.translations.isEmpty());
            for (xTranslation translation : phrase.translations) assertTrue(translation.lg_code != null && !translation.realmGet$translation().isEmpty());
        }
        ImageButton network = main.findViewById(R.id.ibtnMainNetwork);
        // getCreatedFromResId gives the drawable resource that the button's image was built from.
        assertEquals(R.drawable.ibtn_wifired, shadowOf(network.getDrawable()).getCreatedFromResId());
    }
}
