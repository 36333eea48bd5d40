/*
 * Robolectric tests that start MainActivity, send it made-up touch events through the window's
 * decor view, and check its SoundPool and its pad colour filters. The tests check the SoundPool
 * through the shadow's record of played resources. finishLoading must run before any touch is
 * expected to play, and each step clears the played record first so that counts cover only that
 * step. StartApp reuses finishLoading, touch and BOLS, so changing them changes both.
 */
package com.elmeto.org.realtablafree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    //the bol that each pad plays, pad 1 first
    static final int[] BOLS = {R.raw.dhin, R.raw.nanew, R.raw.tin, R.raw.dha, R.raw.dhi, R.raw.te, R.raw.ka,
            R.raw.tanew, R.raw.kat, R.raw.ti, R.raw.ta, R.raw.ge, R.raw.gheslide, R.raw.ra, R.raw.ki,
            R.raw.tinfull, R.raw.ghe};

    /**
     * Callers AND the visibility with this mask, so other flags don't matter, but both bits must
     * be set.
     */
    static final int HIDE_BARS = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * Waits out the sound loading task on AsyncTask's serial executor, then runs its end.
     */
    static void finishLoading() throws InterruptedException
    {
        // SERIAL_EXECUTOR runs one task at a time in the order they were queued, so this countDown
        // runs only after the loading task queued earlier has finished; await has no timeout.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        // Runs what the task posted back to the main thread, such as its onPostExecute; without
        // this the dialog would still be showing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one touch event with a finger at the centre of each given pad (1 to 17), in pointer order.
     */
    static void touch(MainActivity activity, int action, int... pads)
    {
        // Pointer ids match array positions 0 to n-1, and pads are numbered from 1, so a pad of 0
        // or 18 throws ArrayIndexOutOfBoundsException; touch(a, ACTION_DOWN, 4) sends pointer 0 at
        // the centre of padViews[3].
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pads.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pads.length];
        Rect r = new Rect();
        for (int p = 0; p < pads.length; p++)
        {
            properties[p] = new MotionEvent.PointerProperties();
            properties[p].id = p;
            // Global visible rects are in window coordinates, which match the coordinates of an
            // event dispatched to the decor view.
            activity.padViews[pads[p] - 1].getGlobalVisibleRect(r);
            coords[p] = new MotionEvent.PointerCoords();
            coords[p].x = r.centerX();
            coords[p].y = r.centerY();
        }
        long now = SystemClock.uptimeMillis();
        // The event uses meta and button state 0, x and y precision 1, and device, edge flags,
        // source and flags 0; it goes through the decor view the way a real touch does.
        activity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, action, pads.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static int plays(MainActivity activity)
    {
        // Sums every playback since the last clearPlayed; for example, a press on pad 4 that then
        // moves to pad 17 gives 1 + 1 = 2.
        int plays = 0;
        for (int bol : BOLS)
            plays += shadowOf(activity.soundPool).getResourcePlaybacks(bol).size();
        return plays;
    }

    private static boolean tinted(MainActivity activity, int pad)
    {
        // Compares against a new filter by equality, so colour and mode must both match; a pad
        // with no filter gives false.
        return new PorterDuffColorFilter(Color.argb(75, 0, 0, 230), PorterDuff.Mode.SRC_ATOP)
                .equals(activity.padViews[pad - 1].getColorFilter());
    }

    @Test
    public void startShowsPadsFullScreenWhileSoundsLoad() throws Exception
    {
        // setup() runs the activity through create, start and resume, so the dialog is checked
        // while loading is still pending.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(HIDE_BARS, activity.getWindow().getDecorView().getSystemUiVisibility() & HIDE_BARS);
        assertTrue(activity.loadingDialog.isShowing());
        assertEquals("loading sounds...", shadowOf(activity.loadingDialog).getMessage());
        assertFalse(shadowOf(activity.loadingDialog).isCancelableOnTouchOutside());

        finishLoading();
        assertFalse(activity.loadingDialog.isShowing());
        Set<Integer> ids = new HashSet<>();
        for (int id : activity.soundIds)
            ids.add(id);
        // Seventeen distinct ids means no two pads share a loaded sound.
        assertEquals(17, ids.size());
    }

    @Test
    public void touchesPlayTheirPadsOnce() throws Exception
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishLoading();

        for (int pad = 1; pad <= 17; pad++)
        {
            // Clearing on every pass makes plays()==1 mean exactly this pad's bol and nothing
            // else.
            shadowOf(activity.soundPool).clearPlayed();
            touch(activity, MotionEvent.ACTION_DOWN, pad);
            assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(BOLS[pad - 1]));
            assertEquals(1, plays(activity));
            assertTrue(tinted(activity, pad));
            touch(activity, MotionEvent.ACTION_UP, pad);
            assertFalse(tinted(activity, pad));
        }

        shadowOf(activity.soundPool).clearPlayed();
        touch(activity, MotionEvent.ACTION_DOWN, 4);
        // A move that stays on the same pad must not play it again.
        touch(activity, MotionEvent.ACTION_MOVE, 4);
        assertEquals(1, plays(activity));
        // Sliding onto another pad plays that pad and moves the tint from pad 4 to pad 17.
        touch(activity, MotionEvent.ACTION_MOVE, 17);
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.ghe));
        assertEquals(2, plays(activity));
        assertFalse(tinted(activity, 4));
        assertTrue(tinted(activity, 17));
        touch(activity, MotionEvent.ACTION_UP, 17);
        assertFalse(tinted(activity, 17));

        //a second finger plays its own pad while the first is held, and lifting it clears that tint
        shadowOf(activity.soundPool).clearPlayed();
        touch(activity, MotionEvent.ACTION_DOWN, 1);
        // The shifted index 1 marks the second pointer, on pad 2, as the one going down; pointer 0
        // stays on pad 1.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1, 2);
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.nanew));
        assertTrue(tinted(activity, 1) && tinted(activity, 2));
        touch(activity, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1, 2);
        assertTrue(tinted(activity, 1));
        assertFalse(tinted(activity, 2));
        touch(activity, MotionEvent.ACTION_UP, 1);
        // The two plays are pad 1 and pad 2; holding pad 1 added nothing more.
        assertEquals(2, plays(activity));

        //the ad banner at the bottom is no pad
        View content = activity.findViewById(android.R.id.content);
        // A single pointer 10 pixels in from the left and 10 above the bottom of the content; the
        // count is not cleared, so it must still be 2.
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, content.getHeight() - 10, 0));
        assertEquals(2, plays(activity));
    }

    @Test
    public void pauseClosesTheDialogAndResumeHidesTheBars() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Pausing before loading ends must close the dialog.
        controller.pause();
        assertFalse(activity.loadingDialog.isShowing());
        // Loading then finishes while the activity is paused.
        finishLoading();
        controller.resume().pause();

        View decor = activity.getWindow().getDecorView();
        // Clearing the flags stands for bars that came back; resume must hide them again.
        decor.setSystemUiVisibility(0);
        controller.resume();
        assertEquals(HIDE_BARS, decor.getSystemUiVisibility() & HIDE_BARS);
    }
}
