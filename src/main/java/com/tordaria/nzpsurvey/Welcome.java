/*
 * Splash screen that waits about five seconds on a background thread. It then opens Dashboard if
 * controller.duplicate("1") returns true and Login otherwise, and finishes itself either way.
 */
package com.tordaria.nzpsurvey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public class Welcome extends AppCompatActivity {
    DBController controller = new DBController(this);
    Thread logoTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the action bar and the status bar.
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_welcome);

        // The wait runs off the main thread, so the splash layout stays responsive while it lasts.
        logoTimer = new Thread(){
            public void run(){
                try {
                    int logoTimer = 0;
                    // Fifty sleeps of 100 ms make up the 5000 ms wait.
                    while(logoTimer < 5000){
                        sleep(100);
                        logoTimer = logoTimer +100;
                    }
                    // Checked only after the wait, so the choice between Login and Dashboard
                    // reflects the store's state at the moment the splash ends.
                    if(!controller.duplicate("1"))
                    {
                        startActivity(new Intent(getApplicationContext(), Login.class));
                    }
                    else
                    {
                        startActivity(new Intent(getApplicationContext(), Dashboard.class));
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally{
                    // Finishing in finally closes the splash whether a screen was opened or the
                    // wait was interrupted, so it never stays on the back stack.
                    finish();
                }
            }
        };
        logoTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early stops the timer, so it opens no screen
        logoTimer.interrupt();
        super.onDestroy();
    }
}
