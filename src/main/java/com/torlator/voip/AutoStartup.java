/*
 * On a received broadcast, loads stored configuration into the application object and, if
 * auto-startup is unset or "Y" and the action is boot completed, opens the splash activity; any
 * exception is only logged.
 */
package com.torlator.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torlator.voip.entity.Config;
import com.torlator.voip.my.DBHelper;
import com.torlator.voip.my.SplashScreenActivity;

public class AutoStartup extends BroadcastReceiver
{
	private MyApplication myApplication;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("AutoStartup", "Call onReceive");
		try
		{
			DBHelper db = new DBHelper(context);
			myApplication = (MyApplication) context.getApplicationContext();
			Config config = db.getAllConfig();
			myApplication.setConfig(config);

			// A missing setting counts as enabled, so startup runs; any value other than Y, case
			// ignored, skips it.
			if (myApplication.getConfig().getAUTO_STARTUP() == null)
			{
				start(context, intent);
			} else if (myApplication.getConfig().getAUTO_STARTUP().equalsIgnoreCase("Y"))
			{
				start(context, intent);
			}
		} catch (Exception ex)
		{
			Log.e("AutoStartup", ex.toString());
		}
	}

	private void start(Context context, Intent intent)
	{
		if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED"))
		{
			Intent pushIntent = new Intent(context, SplashScreenActivity.class);
			// Starting an activity from a receiver's context needs a new task.
			pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pushIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			context.startActivity(pushIntent);
		}
	}
}
