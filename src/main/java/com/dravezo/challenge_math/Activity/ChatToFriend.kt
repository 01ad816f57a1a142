/*
 * Runs a one-to-one chat with a friend over Firebase Realtime Database and lets either side start
 * a two-player online math challenge through a shared Firestore document. onStart writes a fresh
 * random token as the owner's presence under the shared pair node, arms an onDisconnect that
 * clears it, and listens to the friend's token; a present friend token reveals the challenge
 * button and attaches a Firestore snapshot listener. The requester merges a question plus the
 * friend's token into the challenge document, the receiver accepts by writing the requester's
 * token back, and both sides then start QuestionTwoPlayerOnline with the smaller token. A message
 * listener rebuilds the list on each change, marks read states and feeds the per-friend summary
 * documents (last message, date, unread count); onStop undoes the presence entry and detaches the
 * listeners.
 */
package com.dravezo.challenge_math.Activity

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedAdListener
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.COUNT_AFTER_WATCH_AD_OR
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.DEFAULT_DEGREE_FOR_APP
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.EXTRA_TIME_STAMP
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_ANSWER_FOUR
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_ANSWER_ONE
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_ANSWER_THREE
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_ANSWER_TWO
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_COUNT_NEW_MESSAGE_FIREBASE
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_DATE_FIREBASE
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_DATE_SERVER_FIREBASE
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_END_TIME
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_MESSAGE_STATE
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_NOT_IN_THE_CHAT
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_NUMBER_QUESTION
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_QUESTION
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_TEXT
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_TYPE
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_TYPE_ANSWER
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_USER_NAME_MESSAGE
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_WHO_ANSWER
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.MESSAGE_TYPE_SEND_NOT_HAVE_DEGREE
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.MESSAGE_TYPE_TEXT
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.PATH_KEY_END_CHALLENGE
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.TYPE_NEW_MESSAGE
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.TYPE_NOTIFICATION
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.changeImageChallenge
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.cutDegree
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.showToast
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.sortId
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.soundWhenClickButton
import com.dravezo.challenge_math.DialogsFragment.DialogPlusDegree
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.dravezo.challenge_math.DialogsFragment.DialogStartPlayFromChat
import com.dravezo.challenge_math.DialogsFragment.DialogWait
import com.dravezo.challenge_math.Encapsulation.Message.TextMessage
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.MyInterface.OnTimeWaitEndListener
import com.dravezo.challenge_math.R
import com.dravezo.challenge_math.RecyclerViewItems.FriendThisApp
import com.dravezo.challenge_math.RecyclerViewItems.ItemFriendMessage
import com.dravezo.challenge_math.RecyclerViewItems.ItemMyMessage
import com.dravezo.challenge_math.RecyclerViewItems.ItemNotifiMessage
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.OnDisconnect
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Source
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.Item

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText

import kotlin.random.Random

/**
 * The activity itself serves as the click listener, the friend-presence listener, the
 * dialog-button listener, the wait-timeout listener and the rewarded-ad listener, so `this` is
 * passed as the callback in several places below.
 */
class ChatToFriend : QuestionActivity(), View.OnClickListener, ValueEventListener, OnButtonDialogClick, OnTimeWaitEndListener, OnCompleteShowRewardedAdListener {


    /**
     * Set in onCreate from the saved state or the launching intent; every shared database path is
     * built from it, so it must be set before any path property is read.
     */
    private lateinit var userFriend: UserThisApp

    /**
     * Owner's presence token for the current visit. onStart draws a new random Int, which may be
     * negative, and writes it to the owner's "s" node; the challenge query matches the owner's
     * field against it.
     */
    private var timestamp: Long = 0
    /**
     * Friend's token read from the friend's "s" node; null while the friend is not in this chat
     * and after onStop. A null value hides the request button and makes a send update the friend's
     * summary at once.
     */
    private var friendTimestamp: Long? = null

    /**
     * The current wait dialog; showDialogWait dismisses the previous one first, so only one is
     * held at a time.
     */
    private var dialogWhit: DialogWait? = null

    private var iAmSetOp = false
    /**
     * True only between onStart and onStop. Dialogs and the start of the challenge screen are
     * skipped while it is false.
     */
    private var isDisplay = false

    var sharedPreferencesEditor: SharedPreferences.Editor? = null
    var sharedPreferences: SharedPreferences? = null


    private lateinit var handler: Handler
    /**
     * Posted 15 seconds after a stored request; see its body in onCreate.
     */
    private lateinit var runnuble: Runnable

    private var listenerFriendOnline: ValueEventListener? = null
    private lateinit var valueEventListener: ValueEventListener

    /**
     * Message rows from the latest snapshot, newest first, so index 0 is the most recent message,
     * which onPause relies on.
     */
    private var items: MutableList<Item>? = null
    private var timer: CountDownTimer? = null
    /**
     * Text and client time of the owner's latest sent message that still has to be copied into a
     * summary document; onPause clears both after the owner's own summary is saved.
     */
    private var lastText: String? = null
    private var lastDate: Long? = null
    /**
     * Messages sent since the friend's unread count was last pushed; it is added to the stored
     * count and reset to 0 after each push.
     */
    private var countMyNewMessage = 0

    private var dialogStartPlay: DialogFragment? = null
    /**
     * Raw value of the friend's presence node, kept so the delayed check in rejectChallenge can
     * tell whether the friend is still in the chat.
     */
    private var state: Any? = null
    private var onDisconnectDatasbaseFirebase: OnDisconnect? = null
    /**
     * Non-null while listening for challenge documents. Both the request button and its runnable
     * require it, and onStop removes and clears it.
     */
    private var documentStartChallengeRegistration: ListenerRegistration? = null
    /**
     * Shared start value passed to the challenge screen; both players set it to the smaller of the
     * two tokens.
     */
    private var mTime: Long = 0
    private val KEY_USER_DEGREE = "d"
    private val KEY_REJECT_REQUEST = "reject"
    /**
     * False when the friend was in the chat at the last send; onPause then pushes the unread count
     * and last message to the friend's summary instead of the send callback doing it.
     */
    private var setLastMessageInFriend = true
    private val KEY_WHO_NEED_START_PLAY = "need_play"
    private val CHALLENGE_FROM_CHAT = "CHAT"
    /**
     * Child name under each user's entry in the pair node that holds that user's presence token.
     */
    private val KEY_USER_WITH_ME_IN_CHAT = "s"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
         MyAds.getAds(this)
        setContentView(R.layout.activity_chat)

        //inflate published ad
        findViewById<AppBarLayout>(R.id.app_1)
                .addView(
                        MyAds.getAds(this)
                                .getAdView(findViewById<AppBarLayout>(R.id.app_1))
                )


        // The extra is removed below, so a rebuilt screen takes the friend from its saved state.
        userFriend = (savedInstanceState?.getSerializable("extra_challenges_or_friend")
                ?: intent.getSerializableExtra("extra_challenges_or_friend")) as UserThisApp

        findViewById<ImageView>(R.id.btn_request_challenge).setOnClickListener(this)
        intent.removeExtra("extra_challenges_or_friend")
        putFriendDetails()
        inflateSharedPreferences()

        findViewById<LinearLayout>(R.id.lay_back_act).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.lay_degree).setOnClickListener(this)

        findViewById<ImageView>(R.id.btn_send_message).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_emoji).setOnClickListener(this)


        // From API 23 the light-status-bar flag switches the status icons to dark; older versions
        // lack the flag, so the bar is painted black instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window!!.decorView.systemUiVisibility = SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window!!.statusBarColor = Color.BLACK
        }

        handler = Handler()
        // Re-shows the request button only while the view exists, the friend's token is still
        // known and the challenge listener is still registered, so a friend who left in the
        // meantime gets no button.
        runnuble = Runnable {
            if (findViewById<View>(R.id.btn_request_challenge) != null && friendTimestamp != null &&
                    documentStartChallengeRegistration != null) {
                findViewById<ImageView>(R.id.btn_request_challenge).visibility = View.VISIBLE
            }
        }


    }


    /**
     * Keeps the friend for a recreated screen, because onCreate removes the intent extra after
     * reading it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("extra_challenges_or_friend", userFriend)
    }

    /**
     * Each visit gets a new token, so a challenge document left from an earlier visit no longer
     * matches the owner's field and cannot start a game. The message query keeps the last 15
     * messages ordered by server time.
     */
    override fun onStart() {
        super.onStart()
        isDisplay = true
        timestamp = Random.nextInt().toLong()
        valueEventListener = getListener { listItems -> inlizRecycler(listItems) }
        val query = fireDatabaseReferenceChatBetweenFriend.limitToLast(15).orderByChild(KEY_DATE_SERVER_FIREBASE)
        query.addValueEventListener(valueEventListener)
        inlizAllStateMe()
        findViewById<TextView>(R.id.text_show_degree).text = cutDegree(myDegree)

        // Marks the chat as open in preferences; onStop writes true back under the same key.
        sharedPreferencesEditor!!.putBoolean(KEY_NOT_IN_THE_CHAT, false).apply()

    }

    /**
     * The onDisconnect cleanup and the listener on the friend's token are set up only after the
     * owner's token has been stored. If that write fails, no friend listener is attached and the
     * request button stays hidden for this visit.
     */
    private fun inlizAllStateMe() {
        //inliz onDisk
        fireDatabaseReferenceTwoFriends.child(getUserOwnerDevice().userName)
                .updateChildren(mapOf(KEY_USER_WITH_ME_IN_CHAT to timestamp))
                .addOnSuccessListener {
                    onDisconnectDatasbaseFirebase =
                            fireDatabaseReferenceTwoFriends
                                    .child(getUserOwnerDevice().userName).onDisconnect()
                    // If the connection drops, the server clears the owner's token, and the
                    // friend's listener receives null as for a normal exit from the chat.
                    onDisconnectDatasbaseFirebase!!.updateChildren(mapOf(KEY_USER_WITH_ME_IN_CHAT to null))
                    fireDatabaseStateFriend.keepSynced(false)
                    fireDatabaseStateFriend.addValueEventListener(this)
                }
    }


    /**
     * Reverses onStart: hides the button, forgets the friend's token, drops the challenge and
     * presence listeners, clears the owner's token and then cancels the onDisconnect that would
     * have done the same, zeroes the owner's unread count for this friend, detaches the message
     * listener and marks the chat as left in preferences.
     */
    override fun onStop() {
        super.onStop()
        isDisplay = false
        findViewById<ImageView>(R.id.btn_request_challenge).visibility = View.GONE
        friendTimestamp = null
        documentStartChallengeRegistration?.remove()
        documentStartChallengeRegistration = null
        fireDatabaseStateFriend.removeEventListener(this)
        fireDatabaseReferenceTwoFriends
                .child(getUserOwnerDevice().userName)
                .updateChildren(mapOf(KEY_USER_WITH_ME_IN_CHAT to null)).addOnSuccessListener { onDisconnectDatasbaseFirebase?.cancel() }
        fireCollectionReferenceMyFriendUser           // reset count new message
                .document(userFriend.uid).update(
                        KEY_COUNT_NEW_MESSAGE_FIREBASE
                        , 0
                )
        // Any exception from removing the message listener is swallowed so the preference write
        // below still runs.
        try {
            fireDatabaseReferenceChatBetweenFriend.removeEventListener(valueEventListener)
        } catch (e: Exception) {
        }
        sharedPreferencesEditor!!.putBoolean(KEY_NOT_IN_THE_CHAT, true).apply()
    }

    /**
     * Receives the friend's presence token. A non-null value means the friend is in this chat: the
     * token is stored, the challenge listener is attached if none exists, and a sound, a centred
     * toast and the request button announce it. Null hides the button and clears the token.
     */
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        state = dataSnapshot.value
        if (state != null) {
            // The value is parsed through its string form, e.g. a stored 12 becomes "12" and then
            // 12L.
            friendTimestamp = dataSnapshot.value.toString().toLong()
            if (documentStartChallengeRegistration == null) addListenerStartChallenge()
            soundWhenClickButton(this, R.raw.sound_show_btn_level1)
            val toast = Toast.makeText(this, getString(R.string.help_start_play), Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            findViewById<ImageView>(R.id.btn_request_challenge).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.btn_request_challenge).visibility = View.GONE
            friendTimestamp = null
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {}

    /**
     * Up to two summary writes happen here: the friend's copy if the last send came while the
     * friend was present, and the owner's own copy with -1 so the owner's unread count is left as
     * is. The owner's copy is written only when the newest row was sent by the owner, and lastText
     * and lastDate are cleared once it succeeds.
     */
    override fun onPause() {
        super.onPause()
        if (!setLastMessageInFriend) setCountMessageMyFriendNotReadItsAndLastDetailsLastMassage(lastText, lastDate)
        if ((items?.size ?: 0) > 0 &&
                (items!![0] as FriendThisApp).getMessage().u == getUserOwnerDevice().userName
                && lastText != null
                && lastDate != null
        ) saveLastMessageAndDate(fireAuth.uid.toString(), userFriend.uid, -1, lastText, lastDate) { lastText = null; lastDate = null }
    }


    /**
     * A new adapter is built for every snapshot, so the whole list is replaced rather than updated
     * item by item.
     */
    private fun inlizRecycler(itemList: List<Item>) {
        val adapterRec = GroupAdapter<GroupieViewHolder>()
        adapterRec.add(Section(itemList))
        findViewById<RecyclerView>(R.id.rec_messages).adapter = adapterRec
        findViewById<RecyclerView>(R.id.rec_messages).adapter!!.notifyDataSetChanged()
    }

    /**
     * Turns each snapshot of the last 15 messages into rows, fixes read states through
     * setLastMessageForMeAndFriend, then hands the list to function, which is inlizRecycler in
     * onStart. Each change also asks MyAds to load an interstitial ad.
     */
    private fun getListener(function: (list: MutableList<Item>) -> Unit): ValueEventListener {
        return object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                MyAds.getAds(this@ChatToFriend).loadInterstitialAd()
                // update UI
                if (findViewById<ProgressBar>(R.id.progress_load_message).visibility == View.VISIBLE)
                    findViewById<ProgressBar>(R.id.progress_load_message).visibility = View.GONE

                items = ArrayList()
                // Children come in ascending server-time order; reversing puts the newest first,
                // so i + 1 is the next older message.
                val listOfSnapshot = snapshot.children.toList().asReversed()
                val lastItemIndex = listOfSnapshot.size - 1
                listOfSnapshot.forEachIndexed { i, dataSnapshot ->
                    val nextItem: TextMessage?
                    if (i < lastItemIndex) {
                        nextItem = listOfSnapshot[i + 1].getValue(TextMessage::class.java)!!
                    } else {
                        nextItem = null
                    }
                    val message = dataSnapshot.getValue(TextMessage::class.java)!!
                    // True when this message and the next older one share a sender; the oldest row
                    // has no next item and gets false. E.g. newest-first senders [a, a, b] give
                    // true, false, false.
                    val showUserName = if (nextItem == null) false else message.u == nextItem.u

                    // The type check runs before the sender check, so a notice of
                    // MESSAGE_TYPE_SEND_NOT_HAVE_DEGREE becomes a notification row even when the
                    // owner sent it.
                    when {
                        message.p == MESSAGE_TYPE_SEND_NOT_HAVE_DEGREE ->
                            items!!.add(ItemNotifiMessage(message, showUserName, supportFragmentManager, this@ChatToFriend))
                        message.u == getUserOwnerDevice().userName ->
                            items!!.add(ItemMyMessage(this@ChatToFriend, message, showUserName))
                        else ->
                            items!!.add(
                                    ItemFriendMessage(
                                            this@ChatToFriend, message, userFriend.image
                                            , showUserName, dataSnapshot.key, userFriend.name
                                    )
                            )
                    }
                }
                setLastMessageForMeAndFriend()
                function(items!!)
            }

            override fun onCancelled(error: DatabaseError) {}
        }
    }


    /**
     * Walks the rows newest first. For the owner's rows, once one with state 3 is found, every
     * older owner row not at 3 is set to 3 in memory only; e.g. states [0, 3, 0] become [0, 3, 3].
     * For friend rows only the newest one counts: if it is already at 3 nothing is written,
     * otherwise its key is passed to setIReadYourMessage.
     */
    private fun setLastMessageForMeAndFriend() {
        var keySetOpMess = false
        var notSetOpMine: String? = ""  // will save key set op in last notSetOp mess
        items!!.forEachIndexed { i, item ->
            item as FriendThisApp
            when (item) {
                is ItemMyMessage ->
                    if (!keySetOpMess) {
                        if (item.getMessage().m == 3) keySetOpMess = true
                    } else if (keySetOpMess && item.getMessage().m != 3) {
                        item.getMessage().m = 3    //set op mess
                    }
                is ItemFriendMessage -> {
                    // The empty string means no friend row has been seen yet, null means the
                    // newest friend row is already at 3, and any other value is the key to mark.
                    if (notSetOpMine != null && notSetOpMine!!.isEmpty()) {
                        if (item.getMessage().m == 3) notSetOpMine = null else
                            notSetOpMine = item.pathMessage
                    }
                }
            }
        }
        if (notSetOpMine != null && notSetOpMine!!.isNotEmpty())
            setIReadYourMessage(notSetOpMine!!, 3)
    }


    /**
     * Writes 3 into the state child of the message at that key in the shared chat node, where the
     * friend's own message listener picks it up.
     */
    private fun setIReadYourMessage(notSetOpMine: String, state: Int) {
        fireDatabaseReferenceChatBetweenFriend.child(notSetOpMine).child(KEY_MESSAGE_STATE)
                .setValue(3)// state op
    }

    private fun putFriendDetails() {
        changeImageChallenge(this, findViewById<ImageView>(R.id.image_friend), userFriend.image.toInt())
        findViewById<TextView>(R.id.name_friend).text = userFriend.name
    }

    /**
     * Opens the "challenge_app" preferences file that holds the degree and the other counters; it
     * must run before myDegree or any preference access, since those use the non-null assertions.
     */
    private fun inflateSharedPreferences() {
        // sharedPreferences
        sharedPreferences = getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences!!.edit()
    }



    override fun onClick(v: View) {
        when (v.id) {
            R.id.lay_back_act -> finish()

            R.id.btn_request_challenge -> {
                // A request needs enough degree, the friend's token and an active challenge
                // listener. canStartPlay runs first, so its top-up dialog can appear even when the
                // friend has already left.
                if (canStartPlay(false) && friendTimestamp != null && documentStartChallengeRegistration != null) {
                    v.visibility = View.GONE
                    // The wait dialog reports back to onTimeWaitEnd if no answer comes before it
                    // runs out.
                    showDialogWait(0)
                    setMeRequestChallenge()
                    handler = Handler()  // prepar to run handler
                } else if (friendTimestamp == null || documentStartChallengeRegistration == null) {
                    // the friend left the chat
                    v.visibility = View.GONE
                }
            }
            R.id.lay_degree -> {
                findViewById<LottieAnimationView>(R.id.lottie_degree).playAnimation()
                // The dialog text is built from the reward count COUNT_AFTER_WATCH_AD_OR; the
                // reward itself is added in onCompleteShowRewardedAd.
                val alert: DialogFragment = DialogPlusDegree.getDialog(getString(R.string.to_your_degree) + getString(R.string.wathch_to_get) +
                        " " + COUNT_AFTER_WATCH_AD_OR + " ." + getString(R.string.degree))
                alert.show(supportFragmentManager, null)
            }


            // Blank or whitespace-only input is ignored. lastText and lastDate are set after
            // sendMessage returns, and its success callback runs only after the server write, so
            // the callback works with this message. With the friend absent, the friend's summary
            // is updated right away; with the friend present, the flag is cleared and onPause does
            // it.
            R.id.btn_send_message -> {
                val enterText = findViewById<EmojiconEditText>(R.id.text_enter_message).text.trim().toString()
                if (enterText.isNotEmpty()) {
                    findViewById<EmojiconEditText>(R.id.text_enter_message).setText("")
                    val timeInMillis = System.currentTimeMillis()
                    sendMessage(enterText, timeInMillis) {
                        countMyNewMessage += 1
                        if (friendTimestamp == null) {// he not in the coonact
                            setCountMessageMyFriendNotReadItsAndLastDetailsLastMassage(lastText, lastDate)
                            setLastMessageInFriend = true
                        } else {//the friend online and in the chat
                            setLastMessageInFriend = false
                        }
                    }
                    iAmSetOp = true
                    lastText = enterText
                    lastDate = timeInMillis
                }
            }
            // Builds a new EmojIconActions on each tap, using system emoji and swapping the button
            // between keyboard and face icons; the soft keyboard is hidden and the text field
            // focused while the emoji panel opens.
            R.id.image_emoji -> {
                EmojIconActions(this
                        , findViewById<RelativeLayout>(R.id.layout_parent)
                        , findViewById<EmojiconEditText>(R.id.text_enter_message)
                        , findViewById<ImageView>(R.id.image_emoji),
                        "#03A9F4", "#ffffff", "#ffffff")
                        .apply {
                            setIconsIds(R.drawable.ic_keyboard, R.drawable.ic_face)
                            setUseSystemEmoji(true)
                            ShowEmojIcon()
                        }

                window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                findViewById<EmojiconEditText>(R.id.text_enter_message).requestFocus()
                findViewById<ImageView>(R.id.image_emoji).setImageResource(R.drawable.ic_keyboard)
            }

        }
    }

    /**
     * Returns true when the degree minus COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP is not negative;
     * with a cost of 5, a degree of 5 passes (5 − 5 = 0) and 4.5 fails. On failure it shows
     * DialogPlusDegree, prefixed with the your_frind text when the check is for an incoming
     * request.
     */
    private fun canStartPlay(fromFriend: Boolean): Boolean {
        val alert: DialogFragment?
        return if (myDegree - COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP >= 0) true else {
            alert = DialogPlusDegree.getDialog((if (fromFriend) getString(R.string.your_frind) + "\n" else "").plus(getYourTextMessage()))
            alert.show(supportFragmentManager, null)
            false
        }
    }

    /**
     * Stores the message under a random integer key in the shared chat node with sender name,
     * type, client time, server timestamp and state 0. The list is ordered by server time, not by
     * key. setValue overwrites a key that already exists, and the callback runs only on success.
     */
    fun sendMessage(text: String, date: Long, messageType: String = MESSAGE_TYPE_TEXT, function: (() -> Unit)? = null) {
        fireDatabaseReferenceChatBetweenFriend
                .child(Random.nextInt().toString())
                .setValue(
                        mapOf(KEY_TEXT to text
                                , KEY_USER_NAME_MESSAGE to getUserOwnerDevice().userName
                                , KEY_TYPE to messageType
                                , KEY_DATE_FIREBASE to date
                                , KEY_DATE_SERVER_FIREBASE to ServerValue.TIMESTAMP
                                , KEY_MESSAGE_STATE to 0
                        )
                ).addOnSuccessListener { function?.invoke() }


    }

    /**
     * Merges a fresh question and the friend's token into the shared challenge document and sets
     * the owner's field to null, so the owner's own query does not match until the friend writes
     * the owner's token back. On success runnuble is posted for 15 seconds later; a failed task or
     * a thrown exception shows an error dialog.
     */
    private fun setMeRequestChallenge() {
        try {
            fireDocumentReferenceChallenge
                    .set(getMapOf(), SetOptions.merge())
                    .addOnCompleteListener { taskDocRef ->
                        if (taskDocRef.exception != null) {
                            failureFirebase("خطا")
                            return@addOnCompleteListener
                        }
                        handler.postDelayed(runnuble, 15000)
                        return@addOnCompleteListener
                    }
        } catch (e: Exception) {
            failureFirebase(getString(R.string.error))
        }
    }

    /**
     * Closes the wait dialog in every case; the message dialog appears only while the screen is
     * visible, and an exception while showing it is swallowed.
     */
    private fun failureFirebase(message: String) {
        dialogWhit?.dismiss()
        if (isDisplay)
            try {
                DialogShowMessage.showMessage(message).show(supportFragmentManager, null)
            } catch (e: Exception) {
            }
    }

    /**
     * Replaces any open wait dialog; timeEnd defaults to 25000, and this activity receives the
     * timeout unless another listener is given.
     */
    private fun showDialogWait(from: Int?, timeEnd: Long = 25000, onTimeWaitEnd: OnTimeWaitEndListener? = this) {
        dialogWhit?.dismiss()
        dialogWhit = DialogWait.getDialog(false, onTimeWaitEnd, timeEnd, from)
        dialogWhit!!.show(supportFragmentManager, "wait")
    }

    /**
     * Listens for at most one question document whose field named after the owner holds the
     * owner's current token. A reject flag ends the wait; a document where both the owner's and
     * the friend's tokens match means the friend accepted and the game starts; any other match is
     * handled as an incoming request.
     */
    fun addListenerStartChallenge() {
        documentStartChallengeRegistration =
                fireCollectionReferenceQuestion//get userthis app user name to use key in map
                        .whereEqualTo(getUserOwnerDevice().userName, timestamp)
                        .limit(1)
                        .addSnapshotListener { value, error ->
                            if (error != null) {
                                showToast(this, error.toString())
                                failureFirebase("خطا ")
                                return@addSnapshotListener
                            }
                            // No match yet means nothing has been addressed to this visit's token.
                            if (value!!.documents.size == 0) return@addSnapshotListener
                            val documentSnapshot = value.documents[0]
                            val rejectChallenges = documentSnapshot.getBoolean(KEY_REJECT_REQUEST)
                            if (rejectChallenges != null && rejectChallenges) {// if exist attribute reject
                                dialogWhit?.dismiss()
                                DialogShowMessage.showMessage(getString(R.string.regect_from))
                                        .show(supportFragmentManager, null)
                                return@addSnapshotListener
                            }
                            val timeUser = documentSnapshot.getLong(getUserOwnerDevice().userName)
                            val timeFriend = documentSnapshot.getLong(userFriend.userName)
                            // both players' timestamps match only after the request was accepted
                            if (timeUser == null || timeUser != timestamp || timeFriend != friendTimestamp) {
                                // Incoming request: the listener is removed first, because after
                                // the accept write this same document would match again with both
                                // tokens and start a second game. Without enough degree the
                                // request is rejected and a notice is posted in the chat instead
                                // of the start dialog.
                                if (isDisplay) {
                                    try {
                                        documentStartChallengeRegistration?.remove()
                                        if (canStartPlay(true)) {
                                            dialogStartPlay = DialogStartPlayFromChat.getDialog(getUserOwnerDevice(), userFriend)
                                            dialogStartPlay!!.show(supportFragmentManager, null)
                                        } else {
                                            rejectChallenge()
                                            sendMessage(getUserOwnerDevice().name + " " + getString(R.string.dont_have_)
                                                    , System.currentTimeMillis(), MESSAGE_TYPE_SEND_NOT_HAVE_DEGREE)
                                        }
                                    } catch (e: Exception) {
                                    }
                                }

                            } else {
                                // Accepted: both dialogs close and the game starts while the
                                // screen is visible; the listener is removed afterwards so later
                                // writes to the document do not start another game.
                                dialogStartPlay?.dismiss()
                                dialogWhit?.dismiss()
                                // The smaller token, e.g. 42 and −7 give −7, the same value the
                                // accepting side computes in onClickButton.
                                mTime = if (timeUser < timeFriend!!) timeUser else timeFriend!!
                                if (isDisplay) startChallengeOnline(QuestionTwoPlayerOnline::class.java, userFriend)
                                documentStartChallengeRegistration?.remove()
                            }
                        }
    }

    /**
     * Passes the friend and mTime to the challenge screen. "difficult_challenge_online" is put
     * twice and the later put replaces the first, so the extra arrives as the string "4". The play
     * cost is taken from the stored degree only when the screen is actually started.
     */
    private fun startChallengeOnline(myClass: Class<*>, userToChalleng: UserThisApp) {
        val challengeSetting = Intent(this@ChatToFriend, myClass)
                .putExtra("extraCountry", userToChalleng)
                .putExtra(EXTRA_TIME_STAMP, mTime)
                .putExtra("difficult_challenge_online", 0)
                .putExtra("difficult_challenge_online", "4")
        if (isDisplay) {
            startActivityForResult(challengeSetting, 0)
            sharedPreferencesEditor!!.putFloat("degree", myDegree - COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP).apply()
        }
    }

    /**
     * One 5-second countdown with no work on ticks; when it ends it pushes the pending unread
     * count and last message to the friend's summary. Calling it again cancels the running timer
     * first.
     */
    private fun createTimer() {
        timer?.cancel()
        timer = object : CountDownTimer(5000, 5000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                timer = null
                setCountMessageMyFriendNotReadItsAndLastDetailsLastMassage(lastText, lastDate)
            }
        }.start()
    }


    /**
     * Merges into userFriends/uId1/hisFriends/uId2 and does nothing when text or date is null. A
     * count of -1 leaves the stored unread count unchanged; any other value overwrites it. Both
     * forms set the server timestamp.
     */
    private fun saveLastMessageAndDate(uId1: String, uId2: String, countMessageNotRead: Int, lastText: String?, lastDate: Long?, function: (() -> Unit)? = null) {
        if (lastText == null || lastDate == null) return

        (
                if (countMessageNotRead == -1) mapOf(
                        "lastMessage" to lastText,
                        KEY_DATE_FIREBASE to lastDate,
                        KEY_DATE_SERVER_FIREBASE to FieldValue.serverTimestamp()
                ) else mapOf("lastMessage" to lastText,
                        KEY_DATE_FIREBASE to lastDate,
                        KEY_COUNT_NEW_MESSAGE_FIREBASE to countMessageNotRead,
                        KEY_DATE_SERVER_FIREBASE to FieldValue.serverTimestamp()
                )
                ).let { content ->
                    fireCollectionReferenceFriendUser.document(uId1)
                            .collection("hisFriends")
                            .document(uId2)
                            .set(
                                    content, SetOptions.merge())
                            .addOnSuccessListener { function?.invoke() }
                }
    }

    /**
     * Reads the friend's entry for me from the server, not the cache, then adds my unsent count,
     * e.g. stored 2 plus 3 new gives 5. A missing or empty value counts as 0.
     */
    private fun setCountMessageMyFriendNotReadItsAndLastDetailsLastMassage(lastText: String?, lastDate: Long?) {
        if (lastDate == null || lastText == null) return
        // Source.SERVER makes the read fail while offline; then nothing is written and
        // countMyNewMessage keeps its value for the next push.
        fireCollectionReferenceFriendUser
                .document(userFriend.uid)
                .collection("hisFriends")
                .document(fireAuth.uid.toString())// my uid
                .get(Source.SERVER)
                .addOnSuccessListener { documentSnapshot ->
                    val countMessage = (documentSnapshot.get(KEY_COUNT_NEW_MESSAGE_FIREBASE)
                            ?.toString().orEmpty()
                            .let { if (it.isEmpty()) "0" else it }).toInt()
                    saveLastMessageAndDate(userFriend.uid, fireAuth.uid.toString(),
                            countMessage + countMyNewMessage, lastText, lastDate) { }
                    // The reset happens as soon as the write is started, not when it succeeds, so
                    // messages sent afterwards begin a new count.
                    countMyNewMessage = 0
                }
    }

    /**
     * Builds the request body and requires friendTimestamp to be non-null. The friend's field
     * carries the friend's token so the friend's query matches, the owner's field is null until
     * the friend accepts, and reject is set to null so getBoolean no longer sees a reject from an
     * earlier round. Game counters, flags and both per-user degree fields start at 0 or false.
     */
    private fun getMapOf(): Map<String, Any?> {
        val mathQuestion = getMathQuestion()
        return mapOf(KEY_QUESTION to mathQuestion.q, KEY_ANSWER_ONE to mathQuestion.a1
                , KEY_ANSWER_TWO to mathQuestion.a2, KEY_ANSWER_THREE to mathQuestion.a3
                , KEY_ANSWER_FOUR to mathQuestion.a4, userFriend.userName to friendTimestamp!!
                , getUserOwnerDevice().userName to null
                , "exitChallenge" to false, KEY_TYPE_ANSWER to false, PATH_KEY_END_CHALLENGE to false, KEY_NUMBER_QUESTION to 0
                , KEY_WHO_ANSWER to ""
                , KEY_REJECT_REQUEST to null
                , PATH_KEY_CHALLENGE_ONE_DEGREE to 0
                , PATH_KEY_CHALLENGE_TWO_DEGREE to 0, KEY_END_TIME to false)

    }

    /**
     * Help text shown when the degree is too low, naming the play cost and the reward per ad.
     */
    private fun getYourTextMessage(): String = (getString(R.string.help_chat1) + "\n"
            + COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP + getString(R.string.help_chat2) + "\n" + getString(R.string.wathch_to_get) + " " + COUNT_AFTER_WATCH_AD_OR + " " + getString(R.string.degree))


    /**
     * Stored difficulty, "3" when none has been saved.
     */
    private val difficultChallenge: String?
        get() = sharedPreferences!!.getString("difficult_challenge_online", "3")


    /**
     * Called when a wait dialog runs out; it closes the dialog and reports a rejection or
     * connection problem.
     */
    override fun onTimeWaitEnd(from: Int?) {
        failureFirebase(getString(R.string.regect_or_connection))
    }

    /**
     * Handles the cancel and start buttons of dialogs that report to this activity: cancel rejects
     * the request, start accepts it.
     */
    override fun onClickButton(v: View?) {
        if (v!!.id == R.id.btn_cancel_request_challenge) {
            rejectChallenge()
        } else if (v.id == R.id.btn_start_play_online) {
            // The same shared value the requester computes: the smaller of the two tokens.
            mTime = minOf(timestamp, friendTimestamp ?: timestamp)
            showDialogWait(0)
            // Writes the requester's token under the requester's name; the requester's field now
            // matches and the document already holds this side's token, so the requester's
            // listener starts its game. This side starts only after the write completes without
            // error.
            fireDocumentReferenceChallenge
                    .update(mapOf(userFriend.userName to friendTimestamp))
                    .addOnCompleteListener { task ->
                        dialogWhit?.dismiss()
                        if (task.exception != null) {
                            failureFirebase(getString(R.string.error))
                            return@addOnCompleteListener
                        }
                        startChallengeOnline(QuestionTwoPlayerOnline::class.java, userFriend)
                    }
        }
    }

    /**
     * Overwrites the challenge document, without merge, with only the reject flag and the friend's
     * token, so the friend's query matches and sees the reject. Afterwards it listens for new
     * requests again and closes the wait dialog.
     */
    private fun rejectChallenge() {
        findViewById<ImageView>(R.id.btn_request_challenge).visibility = View.GONE
        showDialogWait(0)
        fireDocumentReferenceChallenge
                .set(
                        mapOf(
                                KEY_REJECT_REQUEST to true, userFriend.userName to friendTimestamp
                        )
                )
                .addOnCompleteListener {
                    addListenerStartChallenge()
                    dialogWhit?.dismiss()
                    // Four seconds later the request button comes back only if the friend is still
                    // present and the view still exists.
                    Handler().postDelayed({ if (state != null && findViewById<View>(R.id.btn_request_challenge) != null) findViewById<ImageView>(R.id.btn_request_challenge).visibility = View.VISIBLE }, 4000)
                }
    }

    /**
     * When the screen was opened from a new-message notification, MainActivity is started after
     * this screen finishes, carrying the same notification extra.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (intent.getStringExtra(TYPE_NOTIFICATION) == TYPE_NEW_MESSAGE) {
            TaskStackBuilder.create(this).addNextIntent(Intent(this, MainActivity::class.java)
                    .putExtra(TYPE_NOTIFICATION, TYPE_NEW_MESSAGE)).startActivities()
        }

    }

    /**
     * Adds the ad reward to the stored degree; apply updates the in-memory preferences at once, so
     * myDegree already returns the new total for the display.
     */
    override fun onCompleteShowRewardedAd() {
        sharedPreferencesEditor!!.putFloat("degree", myDegree + COUNT_AFTER_WATCH_AD_OR).apply()
        findViewById<TextView>(R.id.text_show_degree).text = cutDegree(myDegree)
    }


    private val fireAuth: FirebaseAuth by lazy {
        FirebaseAuth.getInstance()
    }
    private val fireStore: FirebaseFirestore by lazy {
        FirebaseFirestore.getInstance()
    }

    /**
     * Root of the Realtime Database; every chat and presence path below starts here.
     */
    private val firebaseDatabase: DatabaseReference by lazy {
        FirebaseDatabase.getInstance().reference
    }

    /**
     * Read from preferences on each access, DEFAULT_DEGREE_FOR_APP when nothing is stored.
     */
    private val myDegree: Float
        get() = sharedPreferences!!.getFloat("degree", DEFAULT_DEGREE_FOR_APP)

    /**
     * Friend's presence token at c/<pair>/<friend name>/s.
     */
    private val fireDatabaseStateFriend: DatabaseReference
        get() =
            fireDatabaseReferenceTwoFriends.child(userFriend.userName).child(KEY_USER_WITH_ME_IN_CHAT)

    /**
     * Pair node c/<sortId of both user names>; the two devices reach the same node only if sortId
     * gives the same key for either order of names.
     */
    private val fireDatabaseReferenceTwoFriends: DatabaseReference
        get() = firebaseDatabase.child("c").child(sortId(getUserOwnerDevice().userName, userFriend.userName))

    private val countEnterThisAct: Int
        get() = sharedPreferences!!.getInt("count_enter_editor_act", 1)

    /**
     * Messages sit under the pair node's own "c" child, beside the two presence entries.
     */
    private val fireDatabaseReferenceChatBetweenFriend: DatabaseReference
        get() =
            fireDatabaseReferenceTwoFriends.child("c")

    /**
     * userFriends/<uid>/hisFriends/<other uid> holds one user's summary of a chat, written for the
     * friend's side through this collection.
     */
    private val fireCollectionReferenceFriendUser: CollectionReference
        get() =
            fireStore.collection("userFriends")

    /**
     * The owner's own summaries, one document per friend uid.
     */
    private val fireCollectionReferenceMyFriendUser: CollectionReference
        get() =
            fireStore.collection("userFriends").document(fireAuth.uid.toString()).collection("hisFriends")

    /**
     * Shared question collection keyed by sortId of both uids; the start listener queries it.
     */
    private val fireCollectionReferenceQuestion: CollectionReference
        get() =
            fireStore.collection("challengeUser").document(sortId(getUserOwnerDevice().uid, userFriend.uid))
                    .collection("question")

    /**
     * The single "question" document that requests, acceptances and rejects all write to.
     */
    private val fireDocumentReferenceChallenge: DocumentReference
        get() =
            fireStore.collection("challengeUser").document(sortId(getUserOwnerDevice().uid, userFriend.uid))
                    .collection("question").document("question")

    private fun getUserOwnerDevice() = SplashScreen.getUser(this)

    /**
     * Per-user degree fields in the challenge document, one for the owner here and one for the
     * friend below; getMapOf sets both to 0.
     */
    private val PATH_KEY_CHALLENGE_ONE_DEGREE: String get() = "degree_" + getUserOwnerDevice().uid

    private val PATH_KEY_CHALLENGE_TWO_DEGREE: String get() = "degree_" + userFriend.uid


}
