/*
 * Lists other app users from the Firestore users collection, five per page, either the newest by
 * timestamp or by name from a typed search text of at least three letters. At start it reads the
 * owner's friend and request uids from shared preferences, so each fetched user card can be
 * flagged by whether that uid is already among them. getUser builds its query from searchName,
 * isNewSearch and lastTimestamp, then rebuilds the whole Groupie list, adding an ad item and a
 * show-more item where needed. Show-more paging is limited by a counter that a rewarded ad resets,
 * and tapping a card hands the owner and that user to SendRequestToUser, whose result updates the
 * card's flag.
 */
package com.dravezo.challenge_math.Fragments

import android.content.Context
import android.os.Bundle
import android.content.SharedPreferences
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedAdListener
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.DialogsFragment.DialogPlusDegree
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.dravezo.challenge_math.DialogsFragment.WaitDialog
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyClasses.SendRequestToUser
import com.dravezo.challenge_math.MyInterface.OnCompleteSendRequestToUser
import com.dravezo.challenge_math.MyInterface.OnItemFriendClickListener
import com.dravezo.challenge_math.MyInterface.OnTimeWaitEndListener
import com.dravezo.challenge_math.R
import com.dravezo.challenge_math.RecyclerViewItems.ItemAds
import com.dravezo.challenge_math.RecyclerViewItems.ItemShowOther
import com.dravezo.challenge_math.RecyclerViewItems.ItemUser
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.Item

class SearchUser : AppCompatActivity(), OnCompleteShowRewardedAdListener, View.OnClickListener,
    OnItemFriendClickListener, OnTimeWaitEndListener {
    companion object {
        /**
         * Held in the companion, so the count outlives this screen. Starting at 1, the first two
         * presses load pages (count becomes 2, then 3); the third finds 3 % 3 == 0 and asks for an
         * ad instead, until onCompleteShowRewardedAd puts it back to 1.
         */
        private var COUNT_PRESSED_SHOW_MORE = 1
    }

    var sharedPreferences: SharedPreferences? = null
    var sharedPreferencesEditor: SharedPreferences.Editor? = null
    private val fireAuth: FirebaseAuth by lazy { FirebaseAuth.getInstance() }
    private val firestore: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }
    private val SPACE_BETWEEN_ADS = 4
    private val countClickAddFriend: Int
        get() = sharedPreferences!!.getInt(SplashScreen.KEY_SHOW_AD_AFTER_REQUEST_FRIEND, 1)


    /**
     * True for a fresh list: the result replaces items and may get an ad at position 3; false
     * while paging, so results are appended to the current items.
     */
    private var isNewSearch = true
    // the typed name of the current search, null for the newest users; the last newest user's time
    private var searchName: String? = null
    /**
     * Only the newest-users query reads it when paging, through whereLessThan, so an earlier page
     * must have set it first.
     */
    private var lastTimestamp: Any? = null
    private val fireCollectionReferenceAddMeFriend: CollectionReference
        get() = firestore.collection("userFriends")

    private val fireDocumentAllUsers: CollectionReference
        get() = firestore.collection("users")
    private val fireCollectionReferenceMyFriendUser: CollectionReference
        get() = fireAuth.uid.toString()
            .let { firestore.collection("userFriends").document(it).collection("hisFriends") }

    private lateinit var dialogWait: WaitDialog
    private lateinit var items: MutableList<Item>
    private lateinit var arrayUser: ArrayList<UserThisApp>
    private lateinit var challengeOwnerDevice: UserThisApp
    /**
     * The owner's own uid plus at most the first nine friend uids.
     */
    private lateinit var arrayWhere: ArrayList<String>
    /**
     * Once filled, every uid whose card is flagged as already linked: the owner, all friends and
     * all requests.
     */
    private lateinit var arrayFriendAndRequest: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        MyAds.getAds(this)
        setContentView(R.layout.activity_find_new_friend)
        SplashScreen.changeDecor(window)
        challengeOwnerDevice = SplashScreen.getUser(this)
        // An empty adapter is set here; inlizRecyclerView later casts it back and refills it.
        findViewById<RecyclerView>(R.id.rec_user).adapter = GroupAdapter<GroupieViewHolder>()

        showDialogWait()
        // Must run before getAndPutShowAds and getFriendAndRequest, which use the preferences
        // through !!.
        inflateSharedPreferences()
        getAndPutShowAds()

        arrayUser = arrayListOf()
        arrayWhere = arrayListOf()
        arrayFriendAndRequest = arrayListOf()

        getFriendAndRequest()
        // null spelled out: a bare getUser() is Context.getUser() on the android-all class path
        getUser(null)

        findViewById<ImageView>(R.id.btn_search).setOnClickListener(this)
    }

    private fun getAndPutShowAds() {
        // Counts how many times this screen has been created.
        val countEnter = sharedPreferences!!.getInt("count_enter_editor_act", 0)
        sharedPreferencesEditor!!.putInt("count_enter_editor_act", countEnter + 1).apply()

    }

    private fun inflateSharedPreferences() {
        sharedPreferences = getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences!!.edit()
    }

    override fun onStart() {
        super.onStart()
        MyAds.getAds(this).loadInterstitialAd()

    }

    private fun showDialogWait() {
        dialogWait = WaitDialog.getDialog(this, 15000L)
        dialogWait.show(supportFragmentManager, null)
    }


    private fun getFriendAndRequest() {
        var i = 0

        //get the friend
        arrayWhere.add(fireAuth.uid.toString())
        // Friend uids are stored under KEY_FRIEND plus 0, 1, 2 and so on; the first empty value
        // ends the loop. With 12 friends, friends 0 to 8 fill arrayWhere up to 10 entries and
        // friends 9 to 11 go to arrayFriendAndRequest.
        do {
            val newId: String = sharedPreferences!!.getString(SplashScreen.KEY_FRIEND + i++, "")!!

            if (newId.isEmpty())
                break;

            if (arrayWhere.size < 10) arrayWhere.add(newId) else arrayFriendAndRequest.add(newId)
        } while (true)
        // get the request friend
        i = 0
        do {
            val newId: String =
                sharedPreferences!!.getString(SplashScreen.KEY_REQUEST_FRIEND + i++, "")!!

            if (newId.isEmpty())
                break;

            arrayFriendAndRequest.add(newId)
        } while (true)

        // Merges arrayWhere in, so notContinue sees the owner and every friend in one list.
        arrayFriendAndRequest.addAll(arrayWhere)

    }


    /**
     * whereIf is only tested for null on the newest-users path, where null means the first page;
     * on a name search that is paging, it is the lower name bound.
     */
    private fun getUser(whereIf: String? = null) {


        // A new name search asks for names that sort at or after the typed text, not only those
        // starting with it; paging asks for names strictly after the last shown user's name.
        val query: Query = searchName?.let {
            if (isNewSearch) {
                fireDocumentAllUsers.whereGreaterThanOrEqualTo("name", it)
            } else {
                fireDocumentAllUsers.whereGreaterThan("name", whereIf!!)
            }
        } ?: kotlin.run {
            // Newest users come first; later pages continue below the last timestamp already
            // shown.
            fireDocumentAllUsers
                .orderBy(SplashScreen.KEY_TIMESTAMP_FIREBASE, Query.Direction.DESCENDING)
                .let { if (whereIf == null) it else it.whereLessThan(SplashScreen.KEY_TIMESTAMP_FIREBASE, lastTimestamp!!) }
        }
        query
            .limit(5).get()
            .addOnCompleteListener {
                if (isNewSearch) items = arrayListOf()
                dialogWait.dismiss()
                it.exception?.let {
                    findViewById<EditText>(R.id.text_input_username).clearFocus()

                    DialogShowMessage.showMessage("خطأ : ${it.message!!}").show(supportFragmentManager, null)
                    return@addOnCompleteListener
                }

                // Reached only without an exception, where the result is expected to be present.
                val documents = it.result!!.documents
                documents.lastOrNull()?.let { d -> lastTimestamp = d[SplashScreen.KEY_TIMESTAMP_FIREBASE] }
                for (document in documents) {
                    val user = document.toObject(UserThisApp::class.java)!!
                    arrayUser.add(user)
                    // The flag is true when the user's uid is not in arrayFriendAndRequest, so the
                    // owner's own card gets false.
                    items.add(ItemUser(this, user, this, notContinue(arrayFriendAndRequest, user)))
                }

                // add ads after three Items
                if (isNewSearch && items.size > 3)
                    // Five users give user, user, user, ad, user, user; three users get no ad.
                    items.add(3, ItemAds(this))

                // A full page means more may exist; the show-more item goes last, which onClick
                // relies on when it removes it. If exactly five match, the next page is empty and
                // shows the end message.
                if (documents.size == 5)
                    items.add(ItemShowOther(this))

                findViewById<EditText>(R.id.text_input_username).clearFocus()
                dialogWait.dismiss()

                if (documents.isEmpty())
                    DialogShowMessage.showMessage(
                        getString(if (isNewSearch) R.string.not_found else R.string.end)
                    ).show(supportFragmentManager, null)
                inlizRecyclerView(items)
            }
    }

    override fun onBackPressed() {
        with(findViewById<EditText>(R.id.text_input_username)) {
            if (isFocused)
                findViewById<EditText>(R.id.text_input_username).clearFocus()
            else
                super.onBackPressed()
        }

    }

    /**
     * Inserting shifts later items, so stepping by the spacing keeps that many items between ads:
     * with spacing 4 and 10 items, ads go in at 4 and 8, and the list ends at 12. The spacing must
     * be positive or the loop never ends.
     */
    private fun addAdsToItems(mItems: MutableList<Item>) {
        var i = SplashScreen.SPACE_BETWEEN_ADS_SEARCH_USER
        while (i < mItems.size) {
            mItems.add(i, ItemAds(this))
            i += SplashScreen.SPACE_BETWEEN_ADS_SEARCH_USER
        }
    }

    private fun notContinue(arrayFriendAndRequest: ArrayList<String>, user: UserThisApp): Boolean {
        for (uid in arrayFriendAndRequest)
            if (uid == user.uid) return false
        return true
    }

    private fun inlizRecyclerView(it: MutableList<Item>) {
        // Assumes the adapter set in onCreate; the whole list is replaced each time rather than
        // appended.
        val adapter = findViewById<RecyclerView>(R.id.rec_user).adapter as GroupAdapter<GroupieViewHolder>
        adapter.clear()
        adapter.add(Section(it))
        adapter.notifyDataSetChanged()
    }

    /**
     * Dismisses the wait dialog and shows the check-internet message.
     */
    override fun onTimeWaitEnd(from: Int?) {
        dialogWait.dismiss()
        Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_LONG).show()
    }

    override fun onCompleteShowRewardedAd() {
        COUNT_PRESSED_SHOW_MORE = 1
    }

    override fun onClick(v: View) {

        // The show-more item reports btn_show_other; every other view, including btn_search,
        // starts a new name search.
        if (v.id == R.id.btn_show_other) {
            if (COUNT_PRESSED_SHOW_MORE % 3 != 0) {
                COUNT_PRESSED_SHOW_MORE++
                showDialogWait()
                isNewSearch = false
                // Removes the show-more item; the item before it is then a user, since the ad only
                // sits at index 3 with more users after it.
                items.removeAt(items.size - 1)
                val lastUser = (items[items.size - 1] as ItemUser).userThisApp
                // On the newest-users path only this name's non-null value matters; the timestamp
                // cursor does the paging.
                getUser(lastUser.name)
            } else {
                val message = getString(R.string.show_ads)
                DialogPlusDegree.getDialog(message).show(supportFragmentManager, null)
            }
        } else {
            // Set even when the text is then rejected for being too short.
            isNewSearch = true
            val textInputFullUserName = findViewById<EditText>(R.id.text_input_username)
            val searchMane = textInputFullUserName.text.toString()
            // For example "ab" is rejected and no query runs.
            if (searchMane.length < 3) {
                DialogShowMessage.showMessage(getString(R.string.error_length))
                    .show(supportFragmentManager, null)
            } else {
                showDialogWait()
                searchName = searchMane
                getUser(searchMane)
            }
        }
    }

    override fun onClick(user: UserThisApp?) {
        val context = this
        // SPACE_BETWEEN_ADS is passed with this class name to showInterstitialAd.
        MyAds.getAds(context).showInterstitialAd(this::class.java.name, SPACE_BETWEEN_ADS)
        dialogWait =
            WaitDialog.getDialog()
        val onCompleteSendRequest: OnCompleteSendRequestToUser =
            object : OnCompleteSendRequestToUser {
                override fun onCompleteListener(isSuccessful: Boolean) {
                    // Cards are matched by equality with the tapped user, then the whole list is
                    // redrawn.
                    for (item in items)
                        if (item is ItemUser)
                            if (item.userThisApp == user) {
                                // The item's flag is set to the inverse of the send's
                                // success.
                                item.NotIsRequest = !isSuccessful
                            }
                    findViewById<RecyclerView>(R.id.rec_user).adapter!!.notifyDataSetChanged()
                }
            }
        // user!! means a null user from the item fails here before any request is made.
        SendRequestToUser(challengeOwnerDevice, user!!, context, onCompleteSendRequest).sendRequest()
    }

}
