/*
 * Checks AppPreferences round trips on a fresh Robolectric store: account values, a value kept per
 * user id, a favourites sync mark, and the range check on the download thread count.
 */
package com.norvinor.zhushou.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void accountAndPerUserValuesReadBackWhatWasWritten() {
        assertTrue(AppPreferences.isUserIdEmpty());
        AppPreferences.setMySubject("guest");
        AppPreferences.setUserId("42");
        AppPreferences.setSessionKey("k-1");
        AppPreferences.setMySubject("mine");
        assertEquals("42", AppPreferences.getUserIdLegacy());
        assertEquals("k-1", AppPreferences.getSessionKey());
        assertEquals("mine", AppPreferences.getMySubject());

        AppPreferences.setUserId(null);
        assertTrue(AppPreferences.isUserIdEmpty());
        // The "guest" written before any user id existed comes back once the id is cleared, so
        // getMySubject reads a value kept per user id, and setting null empties the id.
        assertEquals("guest", AppPreferences.getMySubject());
    }

    @Test
    public void favouriteSyncMarkReadsBackAsSynced() {
        assertFalse(AppPreferences.isFavSynced("9"));
        AppPreferences.setFavSynced("9");
        assertTrue(AppPreferences.isFavSynced("9"));
    }

    @Test
    public void outOfRangeThreadCountsKeepTheStoredOne() {
        // 9 is out of range and is ignored, leaving the 3 the fresh store returns; 5 is accepted
        // and read back.
        AppPreferences.setDownloadThread(9);
        assertEquals(3, AppPreferences.getDownloadThread());
        AppPreferences.setDownloadThread(5);
        assertEquals(5, AppPreferences.getDownloadThread());
    }
}
