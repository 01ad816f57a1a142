/*
 * Sends a friend request by writing a record to Firestore under the target user's uid, keyed by
 * the sender's uid, while a wait dialog is shown. When the write completes, it dismisses the
 * dialog, passes the success flag to the optional callback and shows a result message. Only on
 * success does it add the target's uid to a numbered list kept in shared preferences.
 */
package com.dravezo.challenge_math.MyClasses

import android.content.Context
import android.content.SharedPreferences

import androidx.appcompat.app.AppCompatActivity

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.dravezo.challenge_math.DialogsFragment.WaitDialog
import com.dravezo.challenge_math.Encapsulation.User.UserRequestFriend
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnCompleteSendRequestToUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore

class SendRequestToUser(
    private val me: UserThisApp,
    private val user: UserThisApp,
    private val activity: AppCompatActivity,
    private val onCompleteSendRequestToUser: OnCompleteSendRequestToUser? = null
) {

    /**
     * Assigned at the start of sendRequest, which must run before the completion listener uses it.
     */
    private lateinit var dialogWait:WaitDialog

    private val sharedPreferences: SharedPreferences by lazy {
        activity.getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }

    private val firestore: FirebaseFirestore by lazy {
        FirebaseFirestore.getInstance()
    }
    /**
     * Each read returns a new editor, so the puts in saveUserRequest are chained on one editor to
     * be applied together.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor
        get() {
            return sharedPreferences.edit()
        }
    private val fireCollectionReferenceAddMeFriend: CollectionReference
        get() {
            return firestore.collection("userFriends")
        }

    fun sendRequest() {
        dialogWait = WaitDialog.getDialog()
        dialogWait.show(activity.supportFragmentManager, null)

        // Uses set with a fixed document id, so repeating a request to the same user overwrites
        // the record instead of adding one.
        fireCollectionReferenceAddMeFriend.document(user.uid).collection("canFriends")
            .document(me.uid)
            .set(UserRequestFriend(user.uid, me, true, System.currentTimeMillis()))
            .addOnCompleteListener { task ->
                dialogWait.dismiss()
                // The callback runs before the message dialog and before the preferences are
                // updated.
                onCompleteSendRequestToUser?.onCompleteListener(task.isSuccessful)
                if (task.isSuccessful) {
                    DialogShowMessage.showMessage("تم ارسال طلب الصداقة")
                        .show(activity.supportFragmentManager, null)

                    saveUserRequest()
                } else {
                    DialogShowMessage.showMessage("خطأ :${task.exception}")
                        .show(activity.supportFragmentManager, null)
                }
            }
    }

    private fun saveUserRequest() {
        // A missing count defaults to -1, so the first request gets index 0; a stored 2 becomes 3
        // and fills key KEY_REQUEST_FRIEND plus "3".
        val countRequest =sharedPreferences.getInt(SplashScreen.COUNT_REQUEST_FRIEND, -1)+1
        sharedPreferencesEditor.putInt(SplashScreen.COUNT_REQUEST_FRIEND, countRequest)
            .putString(SplashScreen.KEY_REQUEST_FRIEND + countRequest,user.uid).apply()
    }
}
