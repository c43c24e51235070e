/*
 * Relays the body of each received SMS through a local broadcast with action "otp" and extra
 * "message". Only components registered with this app's LocalBroadcastManager get it. A message
 * split into several parts yields one broadcast per part.
 */
package com.jaltenex.raintree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("otp").putExtra("message", sms.getMessageBody()));
        }
    }
}
