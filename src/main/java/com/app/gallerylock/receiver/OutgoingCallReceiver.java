/*
 * Intercepts outgoing calls and, when the dialed number matches the configured launch number or
 * the recovery code, cancels the call and opens MainActivity instead. It acts only when the
 * dial-launch preference is on or Utility.ISFROMAPP is true.
 */
package com.app.gallerylock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.gallerylock.MainActivity;
import com.app.gallerylock.R;
import com.app.gallerylock.utils.PrefUtils;
import com.app.gallerylock.utils.Utility;

public class OutgoingCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context c, Intent i) {
        PrefUtils prefs = new PrefUtils(c);
        boolean launch = prefs.getBoolean(R.string.pref_key_dial_launch, false);

        String number = i.getStringExtra("android.intent.extra.PHONE_NUMBER");
        String launchNumber = c.getString(R.string.pref_def_dial_launch_number);

        // The recovery code is the stored PIN prefixed with '#', so PIN 1234 gives #1234.
        String recoveryCode =  "#" + prefs.getString(R.string.pin_code_lock);

        if (launch || Utility.ISFROMAPP) {
            if (number != null && (number.equals(launchNumber) || number.equals(recoveryCode))) {
                // Do not complete the outgoing call
                setResultData(null);
                // Launch the actual app
                Intent intent = new Intent(c, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(intent);
            }
        }
    }
}
