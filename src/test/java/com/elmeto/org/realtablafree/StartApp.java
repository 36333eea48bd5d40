/*
 * Starts MainActivity, reports whether the loading dialog is up, waits for loading, then presses
 * and releases each pad named in the pads property and prints the resource names played. An unset
 * property splits into one empty string, which is skipped. A value that is not a number throws
 * NumberFormatException, and a number outside 1 to 17 throws ArrayIndexOutOfBoundsException in
 * touch.
 */
package com.elmeto.org.realtablafree;

import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, here on Robolectric, and touches the pads given as -Dpads=1,4,17:
 * mvn -q test -Dtest=StartApp -Dpads=1,4,17
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (activity.loadingDialog.isShowing())
            System.out.println("\"" + shadowOf(activity.loadingDialog).getMessage() + "\" is up");
        MainActivityTest.finishLoading();
        System.out.println("sounds loaded, dialog up: " + activity.loadingDialog.isShowing());

        for (String pad : System.getProperty("pads", "").split(","))
        {
            if (pad.isEmpty())
                continue;
            // Clearing here means each printout shows only this pad's sounds.
            shadowOf(activity.soundPool).clearPlayed();
            MainActivityTest.touch(activity, MotionEvent.ACTION_DOWN, Integer.parseInt(pad));
            MainActivityTest.touch(activity, MotionEvent.ACTION_UP, Integer.parseInt(pad));
            for (int bol : MainActivityTest.BOLS)
                if (shadowOf(activity.soundPool).wasResourcePlayed(bol))
                    System.out.println("pad " + pad + " played " + activity.getResources().getResourceEntryName(bol));
        }
    }
}
