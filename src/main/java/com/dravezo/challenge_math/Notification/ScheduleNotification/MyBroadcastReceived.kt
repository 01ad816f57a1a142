/*
 * Handles a broadcast by passing its context to SplashScreen.isForeground; a null context throws
 * because of the non-null assertion.
 */
package com.dravezo.challenge_math.Notification.ScheduleNotification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dravezo.challenge_math.Activity.SplashScreen

class MyBroadcastReceived: BroadcastReceiver(){
    override fun onReceive(context: Context?, intent: Intent?) {
        SplashScreen.isForeground(context!!)
    }

}
