/*
 * Shows the signed-in user's friends from Firestore in a Groupie list, with one ad row and a name
 * filter. onStart registers a snapshot listener on the user's hisFriends collection, newest first
 * by the date key. Each snapshot rebuilds items, stores every friend's uid in shared preferences
 * by position, inserts the ad and hands the list to inlizRecyclerView. onStop removes the
 * listener. Typing text detaches the listener and filters the last list by name, and clearing the
 * text registers it again. A friend click opens ChatToFriend, and its result triggers the
 * interstitial request.
 */
package com.dravezo.challenge_math.ViewPagerFragmentsOnline

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dravezo.anasmugally.MyAds
import com.dravezo.challenge_math.Activity.ChatToFriend
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.User.UserFriend
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnItemFriendClickListener
import com.dravezo.challenge_math.R
import com.dravezo.challenge_math.RecyclerViewItems.ItemAds
import com.dravezo.challenge_math.RecyclerViewItems.ItemFriend
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.tuann.floatingactionbuttonexpandable.FloatingActionButtonExpandable
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.activity_user_frinds.view.*

import java.io.Serializable

 class UserFriendsFragment : Fragment(), OnItemFriendClickListener, TextWatcher {

    private lateinit var adapter:GroupAdapter<GroupieViewHolder>
    /**
     * Holds the last snapshot's list, ads included; the text filter reads from it, so it stays the
     * full list while a filter is shown.
     */
    private var items: MutableList<Item> = ArrayList()
    private val sharedPreferences: SharedPreferences by lazy {
        context!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE) }
    /**
     * A getter, so every access calls edit() and returns a new Editor; each put in the snapshot
     * loop is applied on its own.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor get() = sharedPreferences.edit()
    private val fireAuth: FirebaseAuth by lazy {FirebaseAuth.getInstance()  }
    private val fireStore: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }
    /**
     * Built on each access from fireAuth.uid; if uid is null, toString yields the text "null" as
     * the document id.
     */
    private val fireCollectionReferenceMyFriendUser: CollectionReference
    get() = fireStore.collection("userFriends")
        .document(fireAuth.uid.toString())
        .collection("hisFriends")
    /**
     * Assigned in onStart and onTextChanged; calling remove on it before onStart has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var collectionReferenceListenerRegistration: ListenerRegistration
    private val RC_CHAT_TO_FRIEND = 2
    private val SPACE_BETWEEN_ADS = 6

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.activity_user_frinds, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loads the interstitial that onActivityResult later asks MyAds to show.
        MyAds.getAds(activity!! as AppCompatActivity).loadInterstitialAd()

        // Removes the extra when it marks a new message, so later reads of the same intent do not
        // see it.
        if (activity!!.intent.getStringExtra(SplashScreen.TYPE_NOTIFICATION) ==
            SplashScreen.TYPE_NEW_MESSAGE){
            activity!!.intent.removeExtra(SplashScreen.TYPE_NOTIFICATION)
        }

        recExpandebleFlottingButton(view.flt_btn_search_user)

        adapter = GroupAdapter()
        view.rec_friends_user.adapter = adapter
        view.rec_friends_user.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // The tag records the last state (1 collapsed, 2 expanded), so collapse or expand
                // runs only when the scroll direction changes, not on every scroll event.
                if (dy > 0 && view.flt_btn_search_user.tag != 1){
                    view.flt_btn_search_user.collapse()
                    view.flt_btn_search_user.tag = 1

                }else if ( dy <= 0 && view.flt_btn_search_user.tag != 2){
                    view.flt_btn_search_user.expand()
                    view.flt_btn_search_user.tag = 2
                }

                super.onScrolled(recyclerView, dx, dy)
            }
        })


        // The host context must implement View.OnClickListener, or this cast throws
        // ClassCastException.
        view.flt_btn_search_user.setOnClickListener(context as View.OnClickListener)
    }

    /**
     * Walks the button's view tree recursively and sets a right margin of 10 and a bottom margin
     * of 4 pixels on each TextView; the cast requires each such TextView to sit in a LinearLayout.
     */
    private fun recExpandebleFlottingButton(
        view: ViewGroup
    ) {
        for (child in view.children) {

            if (child is TextView) {
                val layoutParams = child.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(0, 0, 10, 4)
                child.layoutParams = layoutParams
            }

            if (child is ViewGroup) {
                recExpandebleFlottingButton(child)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Every snapshot delivered to this listener replaces the whole adapter content through
        // inlizRecyclerView.
        collectionReferenceListenerRegistration = addFriendToRecycler(::inlizRecyclerView)
    }

    private fun inlizRecyclerView(list: List<Item>){
        // Clearing first and adding one Section leaves the adapter holding exactly the given list.
        adapter.clear()
        adapter.add(Section(list))
        adapter.notifyDataSetChanged()
    }

    private fun addFriendToRecycler(returnList: (list: List<Item>) -> Unit): ListenerRegistration {
        return fireCollectionReferenceMyFriendUser
            .orderBy(SplashScreen.KEY_DATE_FIREBASE, Query.Direction.DESCENDING)
            .addSnapshotListener(EventListener<QuerySnapshot> { value, error ->
                if (error == null) {
                    // A new list for each snapshot, so items from an earlier snapshot are not
                    // carried over.
                    items = ArrayList<Item>()

                    // The first friend is stored under KEY_FRIEND + "0", the second under
                    // KEY_FRIEND + "1", following the descending date order.
                    var friendIndex = 0
                    for (document in value!!.documents) {
                        val userFriend = document.toObject(UserFriend::class.java)!!
                        items.add(ItemFriend(context!!, userFriend))

                        // Stores each friend's uid under its position in the list
                        sharedPreferencesEditor
                            .putString(SplashScreen.KEY_FRIEND + friendIndex, userFriend.uid).apply()

                        friendIndex++
                    }

                    // Runs after all friends are added, so the ad position counts friends only.
                    addAdsToItems(items)

                    returnList(items)
                }
            })
    }

    /**
     * Adds the ad only when there are more than 4 items. With 6 friends, the ad becomes the fifth
     * row and friends 5 and 6 follow it. With 4 or fewer friends, no ad is added.
     */
    private fun addAdsToItems(items: MutableList<Item>) {
        if (4 < items.size)
            items.add(4, ItemAds(activity!!))
    }

    override fun onStop() {
        super.onStop()
        // Stops snapshot callbacks, so the list is not rebuilt while the fragment is stopped.
        collectionReferenceListenerRegistration.remove()
    }

    override fun onClick(user: UserThisApp?) {
        // The result comes back to onActivityResult under RC_CHAT_TO_FRIEND.
        startActivityForResult(
            Intent(context!!, ChatToFriend::class.java)
                .putExtra("extra_challenges_or_friend", user as Serializable), RC_CHAT_TO_FRIEND
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Runs for every result, whatever the request code or result code, and passes the class
        // name and SPACE_BETWEEN_ADS (6) to MyAds.
        MyAds.getAds(context!! as AppCompatActivity)
            .showInterstitialAd(this::class.java.name, SPACE_BETWEEN_ADS)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        if (text.toString().isEmpty()) {
            // Empty text registers the snapshot listener again, in place of the one it had, and
            // reloads the full, unfiltered list.
            collectionReferenceListenerRegistration.remove()
            collectionReferenceListenerRegistration = addFriendToRecycler(::inlizRecyclerView)

        } else {

            // Detached so that a new snapshot cannot overwrite the filtered list while text is
            // entered.
            collectionReferenceListenerRegistration.remove()
            val filter = ArrayList<Item>()
            // Each keystroke filters the full items list, not the previous result, and ad rows
            // fail the ItemFriend check. contains is case-sensitive: "an" matches "Dan" but not
            // "Anna".
            for (item in items){
                if (item is ItemFriend && item.userFriend.userThisApp.name.contains(text.toString())){
                    filter.add(item)
                }
            }
            inlizRecyclerView(filter)
        }
    }

    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    companion object{

        /**
         * Creates the fragment with no arguments.
         */
        fun getInstance() : UserFriendsFragment{
            return UserFriendsFragment()
        }
    }

}
