package es.lorvelin.mipal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {
    /**
     * Delay in milliseconds before Main is launched.
     */
    private static final long SPLASH_SCREEN_DELAY = 500;
    private Timer timer;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set splash_screen.xml as our layout
        setContentView(R.layout.splash_screen);

        // Start timer and launch main activity
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // This runs on the Timer's background thread, not the UI thread.
                Intent intent = new Intent().setClass(SplashScreen.this, Main.class);
                startActivity(intent);
                // Finishing the splash screen keeps it out of the back stack.
                SplashScreen.this.finish();
            }
        };

        timer = new Timer();
        timer.schedule(task, SPLASH_SCREEN_DELAY);
    }

    /** Ends the timer's thread, and with it a launch of Main still waiting if the user left. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
