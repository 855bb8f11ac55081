/*
 * Reacts to a broadcast by marking the application offline and then trying to restore SIP
 * registration. If the tab screen exists, it updates the status text and, when a network is
 * connected or connecting, registers again either directly or through LoginActivity. If the tab
 * screen does not exist, a service intent has been stored and the device brand is asus, it reloads
 * saved config through DBHelper, rebuilds the UserAccount and registers when the config says
 * online. Any exception in the process is caught and logged so it does not escape onReceive.
 */
package com.torlator.voip.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Config;
import com.torlator.voip.entity.UserAccount;

public class UpdateReceiver extends BroadcastReceiver {
    private String TAG = "UpdateReceiver";
    private Context context = null;
    private MyApplication myApplication;
    private DBHelper dbHelper;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i(TAG,"Call onReceive");
            this.context = context;
            this.myApplication = (MyApplication)context.getApplicationContext();

            // When the application is exiting, nothing beyond logging runs.
            if(myApplication.isExit()){
                Log.i(TAG,"Call Exit");
            }else {
                Log.i(TAG,"Call not Exit");

                // offline is called first on every non-exit broadcast, so any later register call
                // starts from the offline state.
                myApplication.offline();

                dbHelper = new DBHelper(this.context);

                //Tab Activity
                if(myApplication.getTabActivity() != null) {
                    Log.i(TAG,"getTabActivity() != null");
                    //TabActivity already started
                    myApplication.setSwitchNetworkTime(myApplication.getSwitchNetworkTime() + 1);
                    myApplication.updateForegroundNotification("Not register");
                    myApplication.setNetworkStatus("OFFLINE");

                    if(myApplication.getKeypadFragment() != null){
                        myApplication.getKeypadFragment().updateNetworkStatus();
                    }
                    //ConnectivityManager: to check internet connection
                    ConnectivityManager cm =
                            (ConnectivityManager) context
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    // A null active network means no network; a network that is still connecting
                    // counts as connected.
                    boolean isConnect =activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                    if (isConnect) {
                        Log.i(TAG, "Connect["+isConnect+"]");
                        myApplication.offline();

                        //LoginActivity
                        if (myApplication.getLoginActivity() == null) {
                            //LoginActivity not started
                            Log.i(TAG, "LoginActivity = null");
                            myApplication.register();
                        } else {
                            Log.i(TAG, "LoginActivity != null");

                            // A username field holding only the text "+66" is treated as having no
                            // user entered, so the login screen is opened instead of an automatic
                            // re-login.
                            if (myApplication.getLoginActivity().getTxtUsername().getText().toString().equalsIgnoreCase("+66")) {
                                //must login again
                                Log.i(TAG, "Open LoginActivity");
                                Intent intentLoginActivity = new Intent(context, LoginActivity.class);
                                // NEW_TASK is required because startActivity is called from a
                                // receiver context rather than from an activity.
                                intentLoginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intentLoginActivity);
                            } else {
                                Log.i(TAG, "LoginActivity().online()");
                                //LoginActivity auto re-login
                                myApplication.getLoginActivity().online();
                            }
                        }


                    } else {
                        Log.i(TAG, "else connect");
                    }

                }else{
                    Log.i(TAG,"getTabActivity() == null");
                    //TabActivity not started

                    if(myApplication.getServiceIntent() == null) {
                        Log.i(TAG, "getServiceIntent == null");
                    }else {
                        Log.i(TAG, "getServiceIntent != null");

                        // Applies only when the brand equals "asus", ignoring case; on other
                        // brands this branch does nothing.
                        if(myApplication.getMobileBrand().equalsIgnoreCase("asus")) {

                            //Load config
                            Config config = dbHelper.getAllConfig();
                            myApplication.setConfig(config);
                            Log.i(TAG, "Load config[ONLINE][" + myApplication.getConfig().getONLINE() + "]");
                            Log.i(TAG, "Load config[USERNAME][" + myApplication.getConfig().getUSERNAME() + "]");
                            Log.i(TAG, "Load config[VERSION][" + myApplication.getConfig().getVERSION() + "]");
                            Log.i(TAG, "Load config[LAST_UPDATE][" + myApplication.getConfig().getLAST_UPDATE() + "]");
                            // The password is masked in the log.
                            Log.i(TAG, "Load config[PASSWORD][****]");
                            Log.i(TAG, "Load config[CALL_FORWARD][" + myApplication.getConfig().getCALL_FORWARD() + "]");
                            Log.i(TAG, "Load config[CALL_FORWARD_TO][" + myApplication.getConfig().getCALL_FORWARD_TO() + "]");
                            Log.i(TAG, "Load config[CALL_FORWARD_TYPE][" + myApplication.getConfig().getCALL_FORWARD_TYPE() + "]");
                            Log.i(TAG, "Load config[LANG][" + myApplication.getConfig().getLANG() + "]");
                            Log.i(TAG, "Load config[AUTO_STARTUP][" + myApplication.getConfig().getAUTO_STARTUP() + "]");

                            //Load user
                            myApplication.setUserAccount(new UserAccount());
                            myApplication.getUserAccount().setUsername(myApplication.getConfig().getUSERNAME());
                            myApplication.getUserAccount().setPassword(myApplication.getConfig().getPASSWORD());
                            // For example, username "+66123456789" gives numbering "66123456789"
                            // and display name "0123456789".
                            myApplication.getUserAccount().setNumbering(myApplication.getUserAccount().getUsername().replace("+", ""));
                            myApplication.getUserAccount().setDisplayName(myApplication.getUserAccount().getUsername().replace("+66", "0"));
                            Log.i(TAG, "numbering[" + myApplication.getUserAccount().getNumbering() + "]");

                            // Registers only when the saved ONLINE flag is "Y", ignoring case.
                            if(myApplication.getConfig().getONLINE().equalsIgnoreCase("Y")){
                                //call background register
                                myApplication.register();
                            }
                        }
                    }
                }

            }
        }catch(Exception ex){
            Log.e(TAG,ex.toString());
        }
    }
    public void isOnline(Context context){
    }

}
