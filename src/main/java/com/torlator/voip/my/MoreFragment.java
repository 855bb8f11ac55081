/*
 * Builds the settings menu of the main tab screen and carries out whichever entry is tapped.
 * refresh counts unread notification rows into the application's badge count and pushes recent
 * plus unread to the launcher badge. It then builds the static menuList from resource labels and
 * the application's disable flags, and binds that list through BadgeAdapter. The click listener
 * dispatches on the label text at the tapped index, so the rows and the dispatch must read the
 * same menuList. logout and exit tear down state held by MyApplication, with which the fragment
 * registers itself at creation.
 */
package com.torlator.voip.my;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Notification;
import com.portsip.PortSipSdk;
import com.portsip.R;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MoreFragment extends Fragment {
    private View rootView;
    private String [] strListMore;
    private ListView listView;
    private ArrayAdapter<String> objAdapter;
    private static String TAG = "MoreFragment";
    Context context = null;
    PortSipSdk mSipSdk;

    /**
     * Target activity of the last tapped entry; it is set to null at the start of every click.
     */
    private Class activityClass=null;
    private DBHelper dbHelper;
    /**
     * Assigned only when the call-log entry is tapped, and it stays up until dismissProgressDialog
     * is called.
     */
    private ProgressDialog progressDialog;
    MyApplication myApplication;
    /**
     * Static so that the static nested BadgeAdapter can read it for row count and row text;
     * refresh replaces it with a new list each time.
     */
    private static ArrayList<String> menuList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        myApplication = (MyApplication) context.getApplicationContext();
        // Registers this instance with the application so that code holding the application can
        // reach it, for example to call refresh or dismissProgressDialog.
        myApplication.setMoreFragment(this);
        mSipSdk = myApplication.getPortSIPSDK();
        dbHelper = new DBHelper(context);
        rootView = inflater.inflate(R.layout.fragment_more, null);

        // Must come after rootView is inflated, because refresh looks up the list view inside it.
        refresh();

        return rootView;
    }

    /**
     * Rebuilds badge counts, menu labels and the list adapter from current config and database
     * state; it is also called again after the auto-startup toggle.
     */
    public void refresh(){
        // If anything in the try block throws, this stays empty and the auto-startup row reads as
        // the label followed by " ()".
        String strAutoStartup="";

        Log.i(TAG, "AutoStartup[" + myApplication.getConfig().getAUTO_STARTUP() + "]Lang[" + myApplication.getConfig().getLANG() + "]");

        try {
            // Reset to zero before counting so that repeated refreshes do not add to the previous
            // total.
            myApplication.setBadgeNotificationCount(0);

            ArrayList<Notification> objs = dbHelper.getAllNoti();
            for (Notification obj : objs) {
                // Only a read flag of "N", in any case, counts as unread; a row with a null flag
                // would throw and leave the count partial.
                if( obj.getRead().equalsIgnoreCase("N") ) {
                    myApplication.setBadgeNotificationCount(myApplication.getBadgeNotificationCount() + 1);
                }
            }
            // The launcher badge is the recent count plus the notification count. For example,
            // 2 recent and 3 unread gives 5; with no unread rows it falls to the recent count.
            ShortcutBadger.applyCount(context, myApplication.getBadgeRecentCount() + myApplication.getBadgeNotificationCount());

            // Any value other than "N" is shown as on; a LANG of "TH" picks the Thai labels, and
            // every other language gets the English ones.
            if( myApplication.getConfig().getAUTO_STARTUP().equalsIgnoreCase("N") ) {
                if( myApplication.getConfig().getLANG().equalsIgnoreCase("TH") ) {
                    strAutoStartup = "ปิด";
                }
                else{
                    strAutoStartup = "OFF";
                }
            }
            else{
                if( myApplication.getConfig().getLANG().equalsIgnoreCase("TH") ) {
                    strAutoStartup = "เปิด";
                }
                else{
                    strAutoStartup = "ON";
                }
            }
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
        }

        // Rows whose disable flag is "Y" are left out, which shifts every later row up. For
        // example, with call logs and check balance both shown, notifications sits at index 6;
        // with both hidden, it sits at index 4.
        menuList = new ArrayList<String>();
        menuList.add(getResources().getString(R.string.my_account));
        menuList.add(getResources().getString(R.string.call_forward));
        menuList.add(getResources().getString(R.string.language));
        if( !myApplication.getDisableCallLog().equalsIgnoreCase("Y") ) {
            menuList.add(getResources().getString(R.string.call_logs));
        }
        if( !myApplication.getDisableCheckBalance().equalsIgnoreCase("Y") ) {
            menuList.add(getResources().getString(R.string.check_balance));
        }
        menuList.add(getResources().getString(R.string.call_rates));
        menuList.add(getResources().getString(R.string.notifications));
        if( !myApplication.getDisablePackage().equalsIgnoreCase("Y") ) {
            menuList.add(getResources().getString(R.string.packages));
        }
        menuList.add(getResources().getString(R.string.topup_history));
        menuList.add(getResources().getString(R.string.terms_and_conditions));
        menuList.add(getResources().getString(R.string.help));
        // The state suffix makes this label differ from the bare resource string, which is why the
        // click handler matches this row by prefix.
        menuList.add(getResources().getString(R.string.auto_startup) + " (" + strAutoStartup + ")");
        menuList.add(getResources().getString(R.string.logout));
        menuList.add(getResources().getString(R.string.exit));

        strListMore = new String[menuList.size()];
        for (int i = 0; i < menuList.size(); i++) {
            strListMore[i] = menuList.get(i);
        }

        objAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_list_item_1,  strListMore );
        listView = (ListView) rootView.findViewById(R.id.listMore);
        // A new BadgeAdapter is set on each refresh; it reads menuList directly rather than
        // strListMore.
        listView.setAdapter(new BadgeAdapter(context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent detailIntent;

                try {
                    activityClass=null;

                    // Position i indexes the same menuList that the adapter displayed, so the
                    // tapped row and the label matched below always agree.
                    String str = menuList.get(i);

                    // Labels are compared case-insensitively against the resource strings, looked
                    // up again on every click.
                    if( str.equalsIgnoreCase(getResources().getString(R.string.my_account)) ) {
                        activityClass = MyAccountActivity.class;
                        detailIntent = new Intent(context, activityClass);
                        startActivity(detailIntent);
                    }
                    else if( str.equalsIgnoreCase(getResources().getString(R.string.call_forward)) ) {
                        activityClass = CallForwardActivity.class;
                        detailIntent = new Intent(context, activityClass);
                        startActivity(detailIntent);
                    }
                    else if( str.equalsIgnoreCase(getResources().getString(R.string.language)) ) {
                        activityClass = LanguageActivity.class;
                        detailIntent = new Intent(context, activityClass);
                        startActivity(detailIntent);
                    }
                    else if( str.equalsIgnoreCase(getResources().getString(R.string.call_logs)) ) {
                        activityClass = CallLogActivity.class;

                        // The dialog cannot be cancelled by the user, so it stays on screen until
                        // dismissProgressDialog is called.
                        progressDialog = ProgressDialog.show(context, "Please wait", "Loading...", true);
                        progressDialog.setCancelable(false);
                        detailIntent = new Intent(context, activityClass);
                        startActivity(detailIntent);
                    }
                    else if( str.equalsIgnoreCase(getResources().getString(R.string.check_balance)) ) {
                        activityClass = BalanceActivity.class;
                        detailIntent = new Intent(context, activityClass);
                        startActivity(detailIntent);
                    }
                    else if( str.equalsIgnoreCase(getResources().getString(R.string.call_rates)) ) {
                        // Hands a fixed document address to whichever app handles ACTION_VIEW for
                        // that URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://voip-provider.example/docs/rates.pdf"));
                        startActivity(intent);
                    }
                    else if( str.equalsIgnoreCase(getResources().getString(R.string.notifications)) ) {
                        activityClass = NotificationActivity.class;
                        detailIntent = new Intent(context, activityClass);
                        startActivity(detailIntent);
                    }
                    else if( str.equalsIgnoreCase(getResources().getString(R.string.packages)) ) {
                        activityClass = PackageActivity.class;
                        detailIntent = new Intent(context, activityClass);
                        startActivity(detailIntent);
                    }
                    else if( str.equalsIgnoreCase(getResources().getString(R.string.topup_history)) ) {
                        activityClass = TopupHistoryActivity.class;
                        detailIntent = new Intent(context, activityClass);
                        startActivity(detailIntent);
                    }
                    else if( str.equalsIgnoreCase(getResources().getString(R.string.terms_and_conditions)) ) {
                        activityClass = TermActivity.class;
                        detailIntent = new Intent(context, activityClass);
                        startActivity(detailIntent);
                    }
                    else if( str.equalsIgnoreCase(getResources().getString(R.string.help)) ) {
                        activityClass = HelpInnerActivity.class;
                        detailIntent = new Intent(context, activityClass);
                        startActivity(detailIntent);
                    }
                    else if( str.startsWith(getResources().getString(R.string.auto_startup)) ) {
                        // Flips the flag, writing the database first and then the in-memory
                        // config. Any value other than "N" is treated as on, so it becomes "N".
                        if( myApplication.getConfig().getAUTO_STARTUP().equalsIgnoreCase("N") ){
                            dbHelper.updateConfig("AUTO_STARTUP", "Y");
                            myApplication.getConfig().setAUTO_STARTUP("Y");
                        }
                        else{
                            dbHelper.updateConfig("AUTO_STARTUP", "N");
                            myApplication.getConfig().setAUTO_STARTUP("N");
                        }

                        // Reads back the value just written, so the toast reports the new state.
                        if( myApplication.getConfig().getAUTO_STARTUP().equalsIgnoreCase("N") ) {
                            Toast.makeText(context, "Disable Auto Startup", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(context, "Enable Auto Startup", Toast.LENGTH_SHORT).show();
                        }
                        // Rebuilds the list so that the row label shows the new state.
                        refresh();
                    }
                    else if( str.equalsIgnoreCase(getResources().getString(R.string.logout)) ) {
                        Log.i("MoreFragment", "Call Logout");

                        // Only the positive button calls logout; the negative button does nothing
                        // beyond closing the dialog.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.str_confirmation))
                                .setMessage(getResources().getString(R.string.str_confirmation_logout))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        logout();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                    else if( str.equalsIgnoreCase(getResources().getString(R.string.exit)) ) {
                        Log.i("MoreFragment", "Call Exit Program");

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.str_confirmation))
                                .setMessage(getResources().getString(R.string.str_confirmation_exit))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        exit();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }catch (Exception ex){
                    Log.e(TAG, ex.toString());
                }

            }
        });
    }

    /**
     * Marks the account offline in the database and in memory, clears the in-memory credentials,
     * closes the tab screen, and opens the login screen.
     */
    public void logout(){
        dbHelper.updateConfig("ONLINE", "N");
        myApplication.setLogon(false);

        myApplication.offline();
        // The username is set to a fixed prefix value and the password is emptied, so the shared
        // account no longer holds the previous login.
        myApplication.getUserAccount().setUsername("+66");
        myApplication.getUserAccount().setPassword("");

        // The tab activity is finished and its reference cleared before the login activity starts.
        myApplication.getTabActivity().finish();
        myApplication.setTabActivity(null);
        myApplication.updateForegroundNotification("Not registered");

        Intent detailIntent = new Intent(context, LoginActivity.class);
        startActivity(detailIntent);

    }
    /**
     * Shuts the app down in order: set the exit flag, unregister the receiver, go offline, close
     * the tab screen, call the application's exit, stop the service, then kill processes.
     */
    public void exit(){
        myApplication.setExit(true);
        myApplication.unRegisterReceiver();

        myApplication.offline();
        myApplication.getTabActivity().finish();
        myApplication.setTabActivity(null);

        // These branches only log whether a service intent is held; they change nothing.
        if( myApplication.getServiceIntent() == null ){
            Log.i(TAG, "getServiceIntent == null");
        }
        else{
            Log.i(TAG, "getServiceIntent != null");
        }

        myApplication.exit();

        if (myApplication.getTabActivity() != null) {
            myApplication.getTabActivity().finish();
        }

        // The service is stopped through the splash screen activity when one is held, and through
        // the application otherwise.
        if( myApplication.getSplashScreenActivity() != null ) {
            Log.i(TAG, "getSplashScreenActivity != null");
            myApplication.getSplashScreenActivity().stopService();
        }
        else{
            Log.i(TAG, "getSplashScreenActivity == null");
            myApplication.stopService();
        }

        // Kill every process of the app, then this one
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Each running process whose name exactly equals the fixed package name is sent a kill
        // signal, passed to killProcess, and passed to killBackgroundProcesses.
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
            Log.i(TAG, "TEST[" + runningProcess.processName + "]");
            if(runningProcess.processName.equals("com.torlator")) {
                Log.i(TAG, "kill process " + runningProcess.pid);

                android.os.Process.sendSignal(runningProcess.pid, android.os.Process.SIGNAL_KILL);
                android.os.Process.killProcess(runningProcess.pid);

                am.killBackgroundProcesses("com.torlator");
            }
        }


        // This process is killed last, so no code after this line ever runs.
        int id = android.os.Process.myPid();
        android.os.Process.killProcess(id);
    }
    /**
     * Expects progressDialog to have been shown by the call-log entry first.
     */
    public void dismissProgressDialog(){
        progressDialog.dismiss();
    }

    /**
     * Renders menuList as two-line rows and attaches a red count badge to the notifications row
     * only.
     */
    private static class BadgeAdapter extends BaseAdapter {
        private static final int badgeRed = Color.parseColor("#DE171A");

        private LayoutInflater mInflater;
        private Context mContext;
        private MyApplication myApplication;

        public BadgeAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            myApplication = (MyApplication) context.getApplicationContext();
        }

        @Override
        public int getCount() {
            // Reads the shared static menuList, so the row count follows whatever the latest
            // refresh built.
            return menuList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the label; callers that need the text read menuList
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A BadgeView is created only when a row view is first inflated, and recycled views
            // reuse theirs through the ViewHolder tag.
            if (convertView == null) {
                convertView = mInflater.inflate(android.R.layout.simple_list_item_2, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(android.R.id.text1);
                holder.text.setTextSize(18);
                holder.badge = new BadgeView(mContext, holder.text);
                holder.badge.setBadgeBackgroundColor(badgeRed);
                holder.badge.setTextColor(Color.WHITE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(menuList.get(position));



            // Row index of the notifications entry, which carries the unread badge
            int i=0;
            for (String s : menuList) {
                if( s.equalsIgnoreCase(mContext.getResources().getString(R.string.notifications)) ){
                    break;
                }
                i++;
            }

            // Rows are recycled, so a view that once showed the badge must hide it explicitly on
            // every non-notification row. If no label matched, i equals the list size and every
            // badge is hidden.
            if(position == i) {
                if (myApplication.getBadgeNotificationCount() > 0) {
                    holder.badge.setText(String.valueOf(myApplication.getBadgeNotificationCount()));
                    holder.badge.show();
                } else {
                    holder.badge.hide();
                }
            }
            else{
                holder.badge.hide();
            }

            return convertView;
        }

        static class ViewHolder {
            TextView text;
            BadgeView badge;
        }
    }
}
