/*
 * Robolectric tests of how the app starts. The launcher opens the tutorial pager; on the first
 * start, paging through it leads to the drawing activity and stores that the first start is over,
 * so a second launch forwards straight to the canvas. A second test opens the tutorial from the
 * canvas menu and checks that finishing it starts nothing new. A third checks the main screen: its
 * surface, running drawer, options menu, ad view and the logged page view. All of them run on
 * Harness helpers with the CanvasSurfaceShadow and native graphics.
 */
package com.quavaren.drau.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.quavaren.drau.R;
import com.quavaren.drau.activities.main.DrauActivity;
import com.quavaren.drau.preferences.Preferences;
import com.quavaren.drau.testing.CanvasSurfaceShadow;
import com.quavaren.drau.testing.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Runs before every test; the first test needs a start on which the tutorial still shows,
     * which it checks by reading the first-start flag with default true.
     */
    @Before
    public void setUp() {
        Harness.freshProcess();
    }

    private static void clickThrough(IntroActivity intro) {
        ViewPager pager = (ViewPager) intro.findViewById(R.id.intro_pager);
        // The adapter must hold exactly eight pages, so eight Next clicks walk through them and
        // only the last one may finish the activity.
        assertEquals(8, pager.getAdapter().getCount());
        for (int page = 0; page < 8; page++) {
            // Checked before each click, so a pager that finishes too early fails at the page
            // where that happened.
            assertFalse(intro.isFinishing());
            intro.findViewById(R.id.btn_next).performClick();
        }
        assertTrue(intro.isFinishing());
    }

    @Test
    public void firstStartShowsTutorialThenCanvasAndSecondLaunchSkipsIt() {
        // Restricting the query to the app's own package means only this manifest's launcher
        // entries are resolved.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // The launcher entry must be the tutorial, not the canvas, so a fresh install always
        // starts on the intro pages.
        assertEquals(IntroActivity.class.getName(), found.get(0).activityInfo.name);

        // Built with the launcher intent, as the system would start it.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        clickThrough(intro);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(DrauActivity.class.getName(), next.getComponent().getClassName());
        // Leaving the last page clears the first-start flag; read with default true, so a flag
        // that was never written fails this check.
        assertFalse(Preferences.getPreferences(intro).getBoolean(Preferences.KEY_FIRSTSTART, true));

        // Built with no intent; with the flag now false, the intro finishes during setup and
        // forwards to the canvas without showing a page.
        IntroActivity second = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertTrue(second.isFinishing());
        assertEquals(DrauActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tutorialFromMenuShowsPagesAndReturnsToCanvas() {
        // Clears the first-start flag up front, so the canvas opens on the path a user who has
        // already seen the tutorial takes.
        Preferences.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Preferences.KEY_FIRSTSTART, false).commit();
        ActivityController<DrauActivity> canvas = Harness.startCanvas();
        DrauActivity drau = canvas.get();
        // The tutorial menu item must start IntroActivity, and that exact intent is handed on
        // below so the intro sees how it was opened.
        Harness.menu(drau, R.id.ab_tutorial);
        Intent asked = shadowOf(drau).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), asked.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, asked).setup().get();
        clickThrough(intro);
        // Opened from the menu, finishing the intro starts no activity, so the user lands back on
        // the canvas that is still open.
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
        Harness.end(canvas);
    }

    @Test
    public void mainScreenHasSurfaceMenuAdAndPageView() {
        // Cleared first, so the search below finds only messages logged by this start.
        ShadowLog.clear();
        ActivityController<DrauActivity> canvas = Harness.startCanvas();
        DrauActivity drau = canvas.get();
        assertNotNull(Harness.surface(drau));
        // The drawer must already be running, with a bitmap as wide as the harness surface.
        assertTrue(drau.getDrawer().isRunning());
        assertEquals(Harness.WIDTH, drau.getDrawer().getBitmapWidth());

        Menu menu = shadowOf(drau).getOptionsMenu();
        int[] ids = {R.id.ab_brush, R.id.ab_color, R.id.ab_zoom_scroll, R.id.ab_effects_colorize,
                R.id.ab_effects_hsv, R.id.ab_effects_blackandwhite, R.id.ab_mirror_input,
                R.id.ab_new_canvas, R.id.ab_save, R.id.ab_share, R.id.ab_import_picture,
                R.id.ab_tutorial, R.id.ab_undo, R.id.ab_redo, R.id.ab_eraser};
        // Exactly fifteen items, the ones listed; findItem returning null for any of them would
        // fail the loop with an exception.
        assertEquals(15, menu.size());
        for (int id : ids) {
            // Every listed item carries an intent.
            assertNotNull(menu.findItem(id).getIntent());
        }

        LinearLayout ads = (LinearLayout) drau.findViewById(R.id.adContainer);
        // The ad container's first child must be an AdView.
        assertTrue(ads.getChildAt(0) instanceof AdView);

        boolean tracked = false;
        // The |= keeps the flag true once any message matches; the test fails only if no page view
        // for /Drawer was logged under the tracker tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
            tracked |= item.msg.equals("trackPageView /Drawer");
        }
        assertTrue(tracked);
        Harness.end(canvas);
    }
}
