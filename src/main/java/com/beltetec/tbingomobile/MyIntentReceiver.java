/*
 * Broadcast receiver that starts QuickerMain on any broadcast it receives; the new-task flag is
 * required because a receiver's context is not an activity.
 */
package com.beltetec.tbingomobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

  public class MyIntentReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive( Context context, Intent intent )
	    {    
	    	Intent i = new Intent(context, QuickerMain.class);
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(i);
    
	    }
    
  }
