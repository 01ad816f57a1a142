/*
 * Passes a challenge's user and time to one registered listener through a shared single instance.
 * A receiver registers with setOnValueChange; a sender either calls sendValue or uses the
 * two-argument getInstance, which creates the instance when needed and forwards the data straight
 * away. Data sent before any listener is registered is logged and lost, not stored.
 */
package com.dravezo.challenge_math.ViewPagerFragmentsOnline.FindChallengeToPlay

import android.util.Log
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnValueChange

class SendChallengeBetweenClasses private constructor(){
    companion object{
        private var instance : SendChallengeBetweenClasses? = null

        /**
         * The data is forwarded on every call, so each call sends one delivery.
         */
        fun getInstance(userThisApp: UserThisApp,time: String) : SendChallengeBetweenClasses{
            if (instance == null){
                instance = SendChallengeBetweenClasses()
            }
            instance!!.sendValue(userThisApp,time)
            return instance!!
        }

        fun getInstance() : SendChallengeBetweenClasses{
            if (instance == null){
                instance = SendChallengeBetweenClasses()
            }
            return instance!!
        }

    }

    private var onValueChange :OnValueChange? = null

    /**
     * A new listener replaces the previous one, and passing null stops delivery.
     */
    fun setOnValueChange(onValueChange: OnValueChange?){
        this.onValueChange = onValueChange
    }

    fun sendValue(userThisApp: UserThisApp, time: String){
        if (onValueChange != null){
            onValueChange?.onReceivedData(userThisApp,time)
        }
        else{
            Log.d("error_send_data","no_listener_to_send_data_between_classes")
        }
    }
}
