/*
 * Checks the application's static accessors under Robolectric: it must be the app's own
 * Application class with a context set, report 6 CPU cores here, run work posted to each of its
 * three handlers, and map the "pref_quality" setting to a page size.
 */
package com.jalvanor.scannerpro.control.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import org.robolectric.RuntimeEnvironment;

import app.filter.BitmapUtils.PageSize;
import app.scanner.util.SharedPrefs;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EasyScannerApplicationTest {

    @Test
    public void startRunsPostedWorkAndPageSizeFollowsQuality() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EasyScannerApplication);
        assertNotNull(EasyScannerApplication.getAppContext());
        assertEquals(6, EasyScannerApplication.getCpuCoreCount());

        // One count per handler; await fails after 5 seconds if any handler's thread has not run
        // its post.
        CountDownLatch done = new CountDownLatch(3);
        for (Handler handler : new Handler[] {EasyScannerApplication.getBackgroundHandler(),
                EasyScannerApplication.getSaveFileHandler(), EasyScannerApplication.getThumbnailHandler()}) {
            handler.post(done::countDown);
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));

        // With no quality stored the size is _210.
        assertEquals(PageSize._210, EasyScannerApplication.getPageSize());
        // Pairs by index: "1" gives _180, "2" _210, "3" _250, "4" _300, and the unknown "7" is
        // expected to fall back to _210.
        String[] quality = {"1", "2", "3", "4", "7"};
        PageSize[] expected = {PageSize._180, PageSize._210, PageSize._250, PageSize._300, PageSize._210};
        for (int i = 0; i < quality.length; i++) {
            SharedPrefs.setString(EasyScannerApplication.getAppContext(), "pref_quality", quality[i]);
            assertEquals(expected[i], EasyScannerApplication.getPageSize());
        }
    }
}
