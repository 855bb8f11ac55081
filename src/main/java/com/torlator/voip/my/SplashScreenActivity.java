/*
 * Decides what to show at launch by reading state held in MyApplication (online, logged on,
 * service running) and whether this activity is the task root, then opens MainActivity or
 * LoginActivity or simply closes. On a start with no service running and no logon, it starts
 * ForegroundService and stores its intent in MyApplication so that stopService can stop it later.
 * It then opens LoginActivity after a three-second wait on a background thread. The activity
 * registers itself with MyApplication and finishes as soon as it is paused, so it does not stay on
 * the back stack.
 */
package com.torlator.voip.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torlator.voip.ForegroundService;
import com.torlator.voip.MyApplication;
import com.portsip.R;

public class SplashScreenActivity extends Activity {
    private String TAG = "SplashScreenActivity";
    MyApplication myApplication;
    Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // An intent carrying the "Exit me" extra set to true makes the splash close at once; when
        // the extra is absent the default false gives a normal launch.
        boolean Logout = getIntent().getBooleanExtra("Exit me", false);

        if (Logout) {
            finish();
        } else {
            context = this;
            myApplication = (MyApplication) context.getApplicationContext();
            // Registering this instance lets other code reach it through MyApplication, for
            // example to call stopService.
            myApplication.setSplashScreenActivity(this);

            /*
             * Check is Online, if yes forward to MainActivity
             */
            if (myApplication.isOnline()) {
                Log.i(TAG,"Online MainActivity");
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } else {
                Log.i(TAG,"Offline");
                //If this activity is the root activity of the task, the app is not running
                if (isTaskRoot()) {

                    // The service is looked up under a fully qualified name and under a short
                    // name; the app counts as not started only when both lookups report false.
                    boolean isServiceRunning = myApplication.isServiceRunning("com.torlator.voip.ForegroundService");
                    boolean isForegroundServiceRunning = myApplication.isServiceRunning("ForegroundService");

                    Log.i(TAG,"isServiceRunning[" + isServiceRunning + "]" + "ForegroundService[" + isForegroundServiceRunning + "]");
                    // Start the app before finishing
                    if(isServiceRunning == false && isForegroundServiceRunning == false) {
                        Log.i(TAG, "start the app from the beginning [" + myApplication.isLogon() + "]");
                        // When a logon is already recorded but no service is running, neither
                        // branch starts anything, so no next activity is opened from here.
                        if(myApplication.isLogon() == false) {
                            // The intent is stored before startService so that stopService later
                            // passes the same intent.
                            myApplication.setServiceIntent(new Intent(this, ForegroundService.class));
                            startService(myApplication.getServiceIntent());

                            // The wait runs on a separate thread so onCreate returns at once and
                            // the splash layout is drawn while it waits.
                            Thread timerThread = new Thread() {
                                public void run() {
                                    try {
                                        sleep(3000); // wait before opening the login screen
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Placed in finally so LoginActivity still opens if the
                                        // sleep is interrupted.
                                        Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                        startActivity(i);
                                    }
                                }
                            };
                            timerThread.start();
                        }
                    }else{
                        //The SplashScreenActivity's instance was created already.
                        Log.i(TAG, "App was already running");
                        // This branch is reached only when isOnline was false, so the choice here
                        // rests on isLogon instead.
                        if (myApplication.isLogon()) {
                            Log.i(TAG, "isOnline MainActivity 1");
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            Log.i(TAG, "LoginActivity 1");
                            Intent loginIntent = new Intent(context, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    }
                } else {
                    //The SplashScreenActivity's instance was created already.
                    Log.i(TAG, "App was already running");
                    // Reached when the splash is not the task root, meaning another activity of
                    // this task lies below it.
                    if (myApplication.isOnline()) {
                        Log.i(TAG,"isOnline MainActivity 2");
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else {
                        Log.i(TAG,"LoginActivity 2");
                        Intent intent = new Intent(this, LoginActivity.class);
                        // Reorder brings an existing LoginActivity to the front instead of stacking
                        // a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Stops the service through the intent kept in MyApplication and returns the result of the
     * platform stopService, which is true only when a running service was stopped. Any exception,
     * such as one raised when myApplication was never set because the splash exited early, is
     * logged and false is returned.
     */
    public boolean stopService(){

        boolean result = false;
        try {
            Log.i(TAG,"Test Stop Service");
            result = this.stopService(myApplication.getServiceIntent());
            Log.i(TAG,"Stop Service["+result+"]");
        } catch(Exception ex){
            Log.e(TAG,ex.toString());
        }
        return result;
    }



    @Override
    protected void onPause() {
        Log.i(TAG,"onPause");
        super.onPause();
        // Finishing on pause removes the splash once the next activity covers it, so Back never
        // returns to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG,"onDestroy");
        super.onDestroy();


    }
}
