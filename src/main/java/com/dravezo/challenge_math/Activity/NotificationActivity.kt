/*
 * Shows the signed-in user's incoming friend requests in a list and lets the user reject or accept
 * each one, with all data in Firestore. From onStart to onStop, a snapshot listener on the user's
 * canFriends subcollection fills the adapter and then marks unseen requests as seen. Rejecting
 * deletes the request document. Accepting runs three asynchronous steps in a fixed order: add the
 * requester to the owner's hisFriends, add the owner to the requester's hisFriends, then delete
 * the request. Each step starts only after the one before it succeeds.
 */
package com.dravezo.challenge_math.Activity

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Adapter.NotificationFriendAdapter
import com.dravezo.challenge_math.DialogsFragment.WaitDialog
import com.dravezo.challenge_math.Encapsulation.User.UserFriend
import com.dravezo.challenge_math.Encapsulation.User.UserRequestFriend
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnRequestFriendClickListener
import com.dravezo.challenge_math.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query

class NotificationActivity : AppCompatActivity(), OnRequestFriendClickListener {
    private val fireAuth: FirebaseAuth by lazy { FirebaseAuth.getInstance() }
    private val fireStore: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }
    private lateinit var ownerDevice: UserThisApp
    private lateinit var notificationFriendAdapter: NotificationFriendAdapter
    private lateinit var waitDialogWithMessage: WaitDialog
    /**
     * A new dialog is assigned on every click. onClick, addChallengeInMe and addMeInChallenge all
     * dismiss it, so it must be assigned before either add method runs.
     */
    lateinit var waitDialog: Dialog
    private var requestFriendRegistration: ListenerRegistration? = null
    private fun getFireCollectionReferenceFriendUser(): CollectionReference {
        return fireStore.collection("userFriends")
    }

    /**
     * The path is keyed by the current auth uid. A null uid becomes the text "null" through
     * toString, and that text is used as the document id.
     */
    fun getFireCollectionReferenceRequestFriend(): CollectionReference {
        return fireStore.collection("userFriends").document(fireAuth.uid.toString())
            .collection("canFriends")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        setContentView(R.layout.fragment_notification)

        notificationFriendAdapter = NotificationFriendAdapter(this)
        // ownerDevice.uid is used as the owner's id in both friend writes. The request path uses
        // fireAuth.uid instead.
        ownerDevice = SplashScreen.getUser(this)
        val rec: RecyclerView = findViewById(R.id.rec_request_friend)
        rec.adapter = notificationFriendAdapter
    }

    override fun onStart() {
        super.onStart()
        // A fresh dialog is shown on every start. The first snapshot callback dismisses it,
        // whether that callback brings data or an error.
        waitDialogWithMessage = WaitDialog.getDialog(null, 20000L, "جار جلب البيانات")
        waitDialogWithMessage.show(supportFragmentManager, null)
        getUserAndSetToAdapter()
    }

    /**
     * Removing the registration here stops a restart from stacking a second listener on the same
     * query.
     */
    override fun onStop() {
        super.onStop()
        // onStart listens again.
        requestFriendRegistration?.remove()
    }

    private fun getUserAndSetToAdapter() {
        // The listener fires once with the current data and again on every change. Descending date
        // order puts the newest request first in the list.
        requestFriendRegistration = getFireCollectionReferenceRequestFriend().orderBy("date", Query.Direction.DESCENDING)
            .addSnapshotListener { value, error ->
                waitDialogWithMessage.dismiss()
                if (error != null) {
                    Toast.makeText(this@NotificationActivity, error.toString(), Toast.LENGTH_LONG)
                        .show()
                    return@addSnapshotListener
                }
                // The list is rebuilt from scratch on each snapshot, so the adapter always gets a
                // full replacement. An empty collection gives it an empty list.
                val listArrayUser: ArrayList<UserThisApp> = ArrayList()
                for (document in value!!.documents) {
                    // Each document is mapped to UserRequestFriend, and only its nested
                    // userThisApp is passed on.
                    val item = document.toObject(UserRequestFriend::class.java)!!
                    listArrayUser.add(item.userThisApp)
                }
                notificationFriendAdapter.setArrayUser(listArrayUser)
                // Marking runs after every snapshot. Its updates change the documents, so the
                // listener fires again. On that second pass the query finds no documents with
                // newNotification true, so no further writes follow.
                updateAllRequestFriendToWatched()
            }
    }

    private fun updateAllRequestFriendToWatched() {
        /**
         * هذا الجزء من البرنامج جعل باقي عناصر التحدي للمستخدم الى مشاهد
         */
        getFireCollectionReferenceRequestFriend()
            .whereEqualTo("newNotification", true)
            .get()
            .addOnCompleteListener { task ->
                if (task.exception != null) {
                    Toast.makeText(this, task.exception!!.message, Toast.LENGTH_LONG)
                        .show()
                    return@addOnCompleteListener
                }
                // Each matching document gets its own update call. The calls are not batched, and
                // their results are not checked.
                val list = task.result!!.documents
                for (document in list) {
                    getFireCollectionReferenceRequestFriend().document(document.id)
                        .update("newNotification", false)
                }
            }
    }

    /**
     * id is the id of the tapped button, and userThisApp is the user who sent the request.
     */
    override fun onClick(id: Int, userThisApp: UserThisApp?) {

        when (id) {
            R.id.btn_delete_request_friend -> {
                waitDialog = SplashScreen.getWaitDialog(this)
                waitDialog.show()
                // The request document id is the sender's uid, so deleting it removes exactly that
                // one request.
                getFireCollectionReferenceRequestFriend().document(userThisApp!!.uid).delete()
                    .addOnCompleteListener {
                        waitDialog.dismiss()
                        if (it.exception != null) {
                            Toast.makeText(
                                this@NotificationActivity,
                                it.exception.toString(),
                                Toast.LENGTH_LONG
                            ).show()
                            return@addOnCompleteListener
                        }
                        Toast.makeText(
                            this@NotificationActivity,
                            getString(R.string.ok),
                            Toast.LENGTH_LONG
                        ).show()
                    }
            }
            R.id.btn_confirm_request_friend -> {
                waitDialog = SplashScreen.getWaitDialog(this)
                waitDialog.show()
                // The nested callbacks enforce the order. If either add fails, that method
                // dismisses the dialog and never calls its callback, so the request document
                // stays. The lambda parameters shadow the outer userThisApp but carry the same
                // user.
                addChallengeInMe(userThisApp!!) { userThisApp ->
                    addMeInChallenge(userThisApp) { userThisApp ->
                        getFireCollectionReferenceRequestFriend().document(userThisApp.uid)
                            .delete()
                            .addOnCompleteListener {
                                waitDialog.dismiss()
                                if (it.exception != null) {
                                    Toast.makeText(
                                        this,
                                        it.exception!!.message,
                                        Toast.LENGTH_LONG
                                    )
                                        .show()
                                    return@addOnCompleteListener
                                }
                                Toast.makeText(
                                    this,
                                    "تم اضافة  " + userThisApp.name + " الى قائمة الاصدقاء",
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                            }
                    }
                }

            }
        }
    }

    /**
     * Writes a UserFriend for the requester under the owner's hisFriends, keyed by the requester's
     * uid. The write uses set, so accepting the same user twice overwrites that document rather
     * than adding a duplicate.
     */
    private fun addChallengeInMe(userThisApp: UserThisApp, function: (UserThisApp) -> Unit) {
        getFireCollectionReferenceFriendUser()
            .document(ownerDevice.uid)
            .collection("hisFriends")
            .document(userThisApp.uid)
            .set(UserFriend(userThisApp.uid, userThisApp, getString(R.string.stat_chat)))
            .addOnCompleteListener {
                if (it.exception != null) {
                    waitDialog.dismiss()
                    Toast.makeText(this, it.exception!!.message!!, Toast.LENGTH_LONG).show()
                    return@addOnCompleteListener
                }
                function(userThisApp)
            }
    }

    /**
     * Mirrors addChallengeInMe in the other direction: the owner is written under the requester's
     * hisFriends, keyed by the owner's uid. The callback receives the requester, so the final
     * delete can target that user's request document.
     */
    fun addMeInChallenge(userThisApp: UserThisApp, function: (UserThisApp) -> Unit) {
        getFireCollectionReferenceFriendUser()
            .document(userThisApp.uid)
            .collection("hisFriends")
            .document(ownerDevice.uid)
            .set(UserFriend(ownerDevice.uid, ownerDevice, getString(R.string.stat_chat)))
            .addOnCompleteListener {
                if (it.exception != null) {
                    waitDialog.dismiss()
                    Toast.makeText(this, it.exception!!.message!!, Toast.LENGTH_LONG).show()
                    return@addOnCompleteListener
                }
                function(userThisApp)
            }
    }
}
