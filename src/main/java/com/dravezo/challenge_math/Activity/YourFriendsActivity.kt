/*
 * Shows the signed-in user's friends as a live list from Firestore, ordered newest first by the
 * date field. A snapshot listener is attached in onStart and removed in onStop. Each snapshot
 * rebuilds the full item list, saves each friend's uid in shared preferences by position, inserts
 * one ad row and replaces the adapter's contents. Typing in the search field detaches the listener
 * and filters the last fetched list by name, and clearing the field attaches it again. Tapping a
 * friend opens a chat, and returning from it may show an interstitial ad.
 */
package com.dravezo.challenge_math.Activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedAdListener
import com.dravezo.challenge_math.DialogsFragment.DialogNoInternet
import com.dravezo.challenge_math.DialogsFragment.DialogPlusDegree
import com.dravezo.challenge_math.Encapsulation.User.UserFriend
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.Fragments.SearchUser
import com.dravezo.challenge_math.MyInterface.OnItemFriendClickListener
import com.dravezo.challenge_math.R
import com.dravezo.challenge_math.RecyclerViewItems.ItemAds
import com.dravezo.challenge_math.RecyclerViewItems.ItemFriend
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.tuann.floatingactionbuttonexpandable.FloatingActionButtonExpandable
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.Item

import androidx.core.view.children

class YourFriendsActivity : AppCompatActivity(), OnItemFriendClickListener, TextWatcher,
    OnCompleteShowRewardedAdListener {
    // request code to chat to friend
    private val RC_CHAT_TO_FRIEND = 2

    // the count of space between ads
    private val SPACE_BETWEEN_ADS = 6

    // the listener to my friends users
    private lateinit var collectionReferenceListenerRegistration: ListenerRegistration

    // for recyclerView
    private lateinit var items: MutableList<Item>
    private lateinit var adapter: GroupAdapter<GroupieViewHolder>

    // for shared
    private val sharedPreferences: SharedPreferences by lazy {
        this.getSharedPreferences(
            "challenge_app",
            Context.MODE_PRIVATE
        )
    }

    /**
     * Returns a new editor on each call, so each put is applied on its own.
     */
    private fun getSharedPreferencesEditor(): SharedPreferences.Editor {
        return sharedPreferences.edit()
    }

    // for firebase auth
    private val fireAuth: FirebaseAuth by lazy {
        FirebaseAuth.getInstance()
    }

    // to database
    private val fireStore: FirebaseFirestore by lazy {
        FirebaseFirestore.getInstance()
    }

    // to get collectionReference for user his friends users
    private fun getFireCollectionReferenceMyFriendUser(): CollectionReference {
        return fireStore.collection("userFriends")
            .document(fireAuth.uid.toString())
            .collection("hisFriends")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = Color.WHITE
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        setContentView(R.layout.activity_user_frinds)

        // load Interstitial ad
        MyAds.getAds(this).loadInterstitialAd()

        // check if this activity opened for new message
        if (intent.getStringExtra(SplashScreen.TYPE_NOTIFICATION) == SplashScreen.TYPE_NEW_MESSAGE)
            // Removing the extra means later reads of this intent no longer see the new-message
            // type.
            intent.removeExtra(SplashScreen.TYPE_NOTIFICATION)

        val fltBtnSearchUser = findViewById<FloatingActionButtonExpandable>(R.id.flt_btn_search_user)

        // adjust the margins of the text in floatingActionExpandable
        setMarginsOfTextViews(fltBtnSearchUser)

        // inliz recyclerView
        adapter = GroupAdapter()

        val recFriendsUser = findViewById<RecyclerView>(R.id.rec_friends_user)
        recFriendsUser.adapter = adapter

        // listener when scroll
        recFriendsUser.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val fabSearchFriends =
                    findViewById<FloatingActionButtonExpandable>(R.id.flt_btn_search_user)
                // The tag records the last state so the button changes only when direction
                // changes: scrolling down (dy > 0) collapses it once, and scrolling up or a zero
                // dy expands it once. The tag starts null, so the first scroll event always acts.
                when {
                    dy > 0 && fabSearchFriends.tag != 1 -> {
                        fabSearchFriends.collapse()
                        fabSearchFriends.tag = 1
                    }
                    dy <= 0 && fabSearchFriends.tag != 2 -> {
                        fabSearchFriends.expand()
                        fabSearchFriends.tag = 2
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        // filter the friends by name while typing
        findViewById<EditText>(R.id.edit_search_friend).addTextChangedListener(this)

        // to listener to add degree to user
        findViewById<RelativeLayout>(R.id.lay_degree).setOnClickListener {
            findViewById<LottieAnimationView>(R.id.lottie_degree).playAnimation()
            // The dialog text includes COUNT_AFTER_WATCH_AD_OR, the same amount
            // onCompleteShowRewardedAd adds to the stored degree.
            DialogPlusDegree.getDialog(
                getString(R.string.to_your_degree)
                        + " \n"
                        + getString(R.string.yout_cna)
                        + SplashScreen.COUNT_AFTER_WATCH_AD_OR
                        + getString(R.string.degree)
            )
                .show(supportFragmentManager, null)
        }

        // to listener to search user button
        findViewById<FloatingActionButtonExpandable>(R.id.flt_btn_search_user).setOnClickListener {

            // Without a connection, search is not opened and a no-internet dialog is shown
            // instead.
            if (SplashScreen.checkFoundInternet(this))
                startActivity(Intent(this, SearchUser::class.java))
            else
                DialogNoInternet.getDialog().show(supportFragmentManager, null)
        }
    }

    // set the margins of every TextView inside the view group
    private fun setMarginsOfTextViews(vg: ViewGroup) {
        // Walks nested groups recursively. The cast requires each TextView's parent to use
        // LinearLayout.LayoutParams, or it throws ClassCastException.
        for (child in vg.children) {

            if (child is TextView) {
                val textView: TextView = child
                val params = textView.layoutParams as LinearLayout.LayoutParams
                params.setMargins(0, 0, 10, 4)
                textView.layoutParams = params
            }

            if (child is ViewGroup)
                setMarginsOfTextViews(child)
        }
    }

    override fun onStart() {
        super.onStart()

        // Keeps the keyboard hidden whenever the screen starts or comes back.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        collectionReferenceListenerRegistration = addFriendToRecycler(::inlizRecyclerView)
    }

    // to inliz recyclerView
    private fun inlizRecyclerView(items: List<Item>) {
        // Replaces everything with one Section, so the full list and a filtered list are shown the
        // same way.
        adapter.clear()
        adapter.add(Section(items))
        adapter.notifyDataSetChanged()
    }

    // to add my friends users to recyclerview
    private fun addFriendToRecycler(onItems: (List<Item>) -> Unit): ListenerRegistration {

        return getFireCollectionReferenceMyFriendUser()
            .orderBy(SplashScreen.KEY_DATE_FIREBASE, Query.Direction.DESCENDING)
            .addSnapshotListener(object : EventListener<QuerySnapshot> {
                override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {

                    if (error != null)
                        // On an error the callback returns early, so the list already shown stays
                        // on screen.
                        return

                    // A fresh list is made for each snapshot, so the filter always works on the
                    // latest data.
                    items = ArrayList()


                    // With no error the snapshot is expected to be present, and !! throws if it is
                    // not. count is the position in newest-first order, so KEY_FRIEND + 0 holds
                    // the most recent friend's uid.
                    for ((count, dataSnapShot) in value?.documents?.withIndex()!!) {

                        // Throws if a document cannot be mapped to UserFriend.
                        val userFriend = dataSnapShot.toObject(UserFriend::class.java)!!

                        items.add(ItemFriend(this@YourFriendsActivity, userFriend))

                        getSharedPreferencesEditor().putString(
                            SplashScreen.KEY_FRIEND + count,
                            userFriend.uid
                        ).apply()


                    }


                    // here add ads
                    addAdsToItems(items)

                    onItems(items)
                }
            })
    }

    //here add ads to list of item
    private fun addAdsToItems(items: MutableList<Item>) {
        // At most one ad is added. For example, with 5 friends the ad goes in at index 4 and
        // becomes the fifth of 6 rows. With 4 or fewer friends, no ad is added.
        if (4 < items.size)
            items.add(4, ItemAds(this))

    }

    override fun onStop() {
        super.onStop()

        // Stops Firestore updates while the screen is not visible; onStart attaches a new
        // listener.
        collectionReferenceListenerRegistration.remove()
    }

    /**
     * Sends the tapped user to the chat screen under the same extra key ChatToFriend reads for
     * either a challenge or a friend.
     */
    override fun onClick(user: UserThisApp?) {

        startActivityForResult(
            Intent(this, ChatToFriend::class.java)
                .putExtra("extra_challenges_or_friend", user)
            , RC_CHAT_TO_FRIEND
        )

    }

    // to watch Interstitial ad
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Runs for every returning activity, whatever the request or result code.
        MyAds.getAds(this).showInterstitialAd(javaClass.name, SPACE_BETWEEN_ADS)


    }

    // to listener to text changed On EditText
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    // listener when text changed On EditText
    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

        if (text.toString().isEmpty())
            // Clearing the text attaches a new listener, and its first event rebuilds and shows
            // the full list.
            collectionReferenceListenerRegistration = addFriendToRecycler(::inlizRecyclerView)
        else {
            collectionReferenceListenerRegistration.remove()
            val items: MutableList<Item> = ArrayList()
            // Ad rows are skipped because they are not ItemFriend. The match is case-sensitive:
            // "Al" matches "Alan" but not "alan". Users with a null name never match.
            for (item in this.items) {
                if (
                    item is ItemFriend
                    && item.userFriend.userThisApp.name?.contains(text.toString()) == true
                ) {
                    items.add(item)
                }
            }

            inlizRecyclerView(items)
        }
    }

    // when user complete watched rewarded ad
    override fun onCompleteShowRewardedAd() {
        // Adds COUNT_AFTER_WATCH_AD_OR to the stored degree. If no degree has been saved yet, it
        // starts from DEFAULT_DEGREE_FOR_APP.
        getSharedPreferencesEditor().putFloat(
            "degree",
            sharedPreferences.getFloat(
                "degree",
                SplashScreen.DEFAULT_DEGREE_FOR_APP
            ) + SplashScreen.COUNT_AFTER_WATCH_AD_OR
        ).apply()

    }


}
