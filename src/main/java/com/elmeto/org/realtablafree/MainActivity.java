package com.elmeto.org.realtablafree;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity
{
    //tabla views
    ImageView tablaPad1, tablaPad2, tablaPad3, tablaPad4, tablaPad5, tablaPad6, tablaPad7, tablaPad8,
            tablaPad9, tablaPad10, tablaPad11, tablaPad12, tablaPad13, tablaPad14, tablaPad15,
            tablaPad16, tablaPad17;

    //sound ids of the tabla bols
    int soundDhin, soundNanew, soundTin, soundDha, soundDhi, soundTe, soundKa, soundTanew, soundKat,
            soundTi, soundTa, soundGe, soundGheslide, soundRa, soundKi, soundTinfull, soundGhe;

    //arrays for loading all sounds to soundpool object
    int soundIds[] = {soundDhin, soundNanew, soundTin, soundDha, soundDhi, soundTe, soundKa, soundTanew, soundKat, soundTi, soundTa, soundGe, soundGheslide,
                    soundRa, soundKi, soundTinfull, soundGhe};
    /**
     * The pad fields are still null here, so this array starts with 17 nulls and initPadViews
     * fills its slots directly; the named tablaPad fields stay null. Likewise soundIds copies 17
     * zeros, and only the array slots receive the load ids. Index i ties padViews[i] to
     * soundIds[i], so both orders must match.
     */
    ImageView[] padViews = {tablaPad1, tablaPad2, tablaPad3, tablaPad4, tablaPad5, tablaPad6, tablaPad7,
            tablaPad8, tablaPad9, tablaPad10, tablaPad11, tablaPad12, tablaPad13, tablaPad14, tablaPad15,
            tablaPad16, tablaPad17};

    //loading dialog for sounds, background sound loading task
    ProgressDialog loadingDialog;

    //pool of sounds
    SoundPool soundPool;

    /**
     * Get references to pad image views referenced in layout
     */
    private void initPadViews()
    {
        padViews[0] = (ImageView) findViewById(R.id.iv_tablabol_1);
        padViews[1] = (ImageView) findViewById(R.id.iv_tablabol_2);
        padViews[2] = (ImageView) findViewById(R.id.iv_tablabol_3);
        padViews[3] = (ImageView) findViewById(R.id.iv_tablabol_4);
        padViews[4] = (ImageView) findViewById(R.id.iv_tablabol_5);
        padViews[5] = (ImageView) findViewById(R.id.iv_tablabol_6);
        padViews[6] = (ImageView) findViewById(R.id.iv_tablabol_7);
        padViews[7] = (ImageView) findViewById(R.id.iv_tablabol_8);
        padViews[8] = (ImageView) findViewById(R.id.iv_tablabol_9);
        padViews[9] = (ImageView) findViewById(R.id.iv_tablabol_10);
        padViews[10] = (ImageView) findViewById(R.id.iv_tablabol_11);
        padViews[11] = (ImageView) findViewById(R.id.iv_tablabol_12);
        padViews[12] = (ImageView) findViewById(R.id.iv_tablabol_13);
        padViews[13] = (ImageView) findViewById(R.id.iv_tablabol_14);
        padViews[14] = (ImageView) findViewById(R.id.iv_tablabol_15);
        padViews[15] = (ImageView) findViewById(R.id.iv_tablabol_16);
        padViews[16] = (ImageView) findViewById(R.id.iv_tablabol_17);
    }

    /**
     * Loads all requried sounds into soundPool
     */
    private void loadSounds(final Context context)
    {
        //asynctask to load all sounds to the soundPool before the dialog is removed
        AsyncTask<Integer, Void, Void> loadSoundsTask = new AsyncTask<Integer, Void, Void>() {

            @Override
            protected Void doInBackground(Integer... params)
            {
                // At most 4 sounds play at once; a fifth play takes the place of an existing
                // stream.
                soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
                // Max # of Streams, StreamType, Quality 100

                soundIds[0] = soundPool.load(context,R.raw.dhin, 1);
                soundIds[1] = soundPool.load(context,R.raw.nanew, 1);
                soundIds[2] = soundPool.load(context,R.raw.tin, 1);
                soundIds[3] = soundPool.load(context,R.raw.dha, 1);
                soundIds[4] = soundPool.load(context,R.raw.dhi, 1);
                soundIds[5] = soundPool.load(context,R.raw.te, 1);
                soundIds[6] = soundPool.load(context,R.raw.ka, 1);
                soundIds[7] = soundPool.load(context,R.raw.tanew, 1);
                soundIds[8] = soundPool.load(context,R.raw.kat, 1);
                soundIds[9] = soundPool.load(context,R.raw.ti, 1);
                soundIds[10] = soundPool.load(context,R.raw.ta, 1);
                soundIds[11] = soundPool.load(context,R.raw.ge, 1);
                soundIds[12] = soundPool.load(context,R.raw.gheslide, 1);
                soundIds[13] = soundPool.load(context,R.raw.ra, 1);
                soundIds[14] = soundPool.load(context,R.raw.ki, 1);
                soundIds[15] = soundPool.load(context,R.raw.tinfull, 1);
                soundIds[16] = soundPool.load(context,R.raw.ghe, 1);

                try
                {
                    // SoundPool.load returns an id before decoding finishes, so this 2000 ms pause
                    // keeps the dialog up while the samples decode.
                    Thread.sleep(2000);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute()
            {
                loadingDialog = new ProgressDialog(context);
                loadingDialog.setProgress(0);
                loadingDialog.setMessage("loading sounds...");
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }

            protected void dismissLoadingDialog(Void result)
            {
                // onPause may have dismissed the dialog already.
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();   // Dismiss the progress dialog
            }

            @Override
            protected void onPostExecute(Void result)
            {
               dismissLoadingDialog(result);
            }

        };
        // doInBackground ignores these arguments.
        loadSoundsTask.execute(1,2,3,4,5);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The title bar request above comes before setContentView, which the framework requires.
        super.onCreate(savedInstanceState);

        // hide navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);// hide status bar
            // Without braces only setSystemUiVisibility depends on the SDK check; the fullscreen
            // flag is set on every version.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Now everything is set up, load activity layout
        setContentView(R.layout.activity_main);

        //initialise the tabla pad views
        initPadViews();

        //Load sounds into buffer
        loadSounds(this);

        //setup ad unit
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //add touch listener to detect which tabla pad still is pressed, and play its sound
        getWindow().getDecorView().findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener()
        {
            //pads currently held down, reset when movement completes
            boolean padHeld1 = false, padHeld2 = false, padHeld3 = false, padHeld4 = false, padHeld5 = false, padHeld6 = false, padHeld7 = false, padHeld8 =false,
            padHeld9 = false, padHeld10 = false, padHeld11 = false, padHeld12 = false, padHeld13 = false, padHeld14 = false, padHeld15 = false, padHeld16 = false, padHeld17 = false;
            //synthesis of above booleans into array for looping ease
            boolean[] padPressed = {padHeld1, padHeld2, padHeld3, padHeld4, padHeld5, padHeld6, padHeld7, padHeld8,
                    padHeld9, padHeld10, padHeld11, padHeld12, padHeld13, padHeld14, padHeld15, padHeld16, padHeld17};
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getActionMasked();

                // touch up is released
                // action_down is when first clicked on
                if( action == MotionEvent.ACTION_DOWN ||
                        action == MotionEvent.ACTION_MOVE ||
                        action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_POINTER_DOWN | action == MotionEvent.ACTION_MASK | action == MotionEvent.ACTION_POINTER_UP)
                {
                    Rect r = new Rect();
                    ImageView pad;
                    //pointer positions are view-relative; the first pointer's raw offset moves them onto the screen
                    float offsetX = event.getRawX() - event.getX(), offsetY = event.getRawY() - event.getY();

                    for (int i = 0; i < padViews.length; i++)
                    {
                        pad = padViews[i];
                        //get bound rect of pad
                        pad.getGlobalVisibleRect(r);
                        //does a pointer that stays down lie on the pad?
                        boolean touched = false;
                        for (int p = 0; p < event.getPointerCount(); p++)
                            touched |= r.contains((int) (event.getX(p) + offsetX), (int) (event.getY(p) + offsetY))
                                    && !(action == MotionEvent.ACTION_POINTER_UP && p == event.getActionIndex());
                        //has a bounding pointer been pressed?
                        if(touched && !padPressed[i])
                        {
                            // Full volume on both channels, priority 1, no loop, normal rate.
                            soundPool.play(soundIds[i], 1, 1, 1, 0, 1f);
                            //tint the imageview to give user feedback
                            pad.setColorFilter(Color.argb(75, 0, 0, 230));
                            padPressed[i] = true;
                        }
                        //is a not bounding pointer, or has a release of movement occured?
                        if(!touched || action == MotionEvent.ACTION_UP)
                        {
                            //reset for next play
                            padPressed[i] = false;
                            pad.setColorFilter(Color.TRANSPARENT);
                        }
                    }
                    // Consuming the event keeps the rest of the gesture coming to this listener.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onPause()
    {
        // close loadingsounds dialog if still loading
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        //re-enable full screen everytime onresume() is called
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);// hide status bar

        // The hide flags are set again on every resume so the bars stay hidden after returning to
        // the activity.
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // free the pool's audio resources; a recreated activity loads a new pool
        if (soundPool != null)
            soundPool.release();
        super.onDestroy();
    }
}
