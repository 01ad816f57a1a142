/*
 * Pairs the device's player with an online opponent through Firestore, or falls back to a randomly
 * chosen virtual opponent, and then opens a two-player question activity. Joining costs a number
 * of degrees kept in shared preferences. setMeInChallenge writes the player into challengeFinder
 * and listens in challengeUser for a document whose field named by the player's uid equals
 * currentTimestamp. If no match arrives after a random 10 to 20 second delay, the entry is deleted
 * and a RandomChallenge user is shown instead. After a 15 second countdown or a tap, startPlay
 * either merges start fields into the pair's shared question document and waits for the opponent's
 * matching field, or starts the virtual game. Failures and wait time-outs refund the cost through
 * restYourDegree.
 */
package com.dravezo.challenge_math.Activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedAdListener
import com.dravezo.challenge_math.DialogsFragment.DialogNoInternet
import com.dravezo.challenge_math.DialogsFragment.DialogPlusDegree
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.dravezo.challenge_math.DialogsFragment.DialogShowShareAppWithFriend
import com.dravezo.challenge_math.DialogsFragment.DialogWait
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.MyInterface.OnTimeWaitEndListener
import com.dravezo.challenge_math.R
import com.dravezo.challenge_math.ViewPagerFragmentsOnline.FindChallengeToPlay.RandomChallenge
import com.dravezo.challenge_math.databinding.ViewExitAppBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import kotlin.random.Random

class FindChallengerActivity : QuestionActivity(), OnTimeWaitEndListener, OnCompleteShowRewardedAdListener,
    OnButtonDialogClick, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Agreed start timestamp read from the match document, never lower than currentTimestamp. Both
     * players write it under their userName keys in the question document, and it is passed on to
     * the game as EXTRA_TIME_STAMP.
     */
    private var time: Long = 0

    /**
     * Real opponent found by the finder listener. Null means there is none, and startPlay then
     * uses virtualChallenge. It is cleared in onStop, in onActivityResult and when the opponent's
     * start wait times out.
     */
    private var userChallenge: UserThisApp? = null
    /**
     * Dim overlay and help card added by testShowHelpOne on first use.
     * canStartPlayOnlineOrWatchAds removes both from lay_parent once the player first pays to
     * join.
     */
    private var viewDim: View?=null
    private var viewHelp: View?=null
    /**
     * Preference key whose value defaults to true. While it is true, onCreate shows the help
     * overlay.
     */
    private val NEED_SHOW_HELP_PLAY_ONLINE="key_play_online"

    /*key get data send in Notification*/
    private val EXTRA_CHALLENGES_OR_FRIEND = "extra_challenges_or_friend"
    /**
     * Set either from the notification extra or by the fallback runnable from RandomChallenge.
     * startPlay's virtual branch reads it, so it must be set before a start without a real
     * opponent.
     */
    private lateinit var virtualChallenge: UserThisApp
    private lateinit var handler: Handler
    /**
     * Holds whichever delayed task was posted last: the search fallback or the virtual start.
     * removeCallbacks cancels only the task currently stored here.
     */
    private lateinit var runnable: Runnable
    private val sharedPreferences: SharedPreferences by lazy { getSharedPreferences("challenge_app", Context.MODE_PRIVATE) }
    private val fireStore by lazy { FirebaseFirestore.getInstance() }
    /**
     * System time plus a random Int, which may be negative. It is written with the finder entry,
     * and the listener matches only a challengeUser document whose field named by this player's
     * uid equals this exact value.
     */
    private var currentTimestamp = 0L

    private var collectionFindChallengeRegistration: ListenerRegistration? = null
    private var documentStartChallengeRegistration: ListenerRegistration? = null
    private var timer: CountDownTimer? = null
    /**
     * True while this player's challengeFinder entry is known to be written. onStop uses it to
     * decide whether to delete that entry.
     */
    private var isFoundInChallenge = false
    /**
     * Gate for the polling loop in tryRunCodeWhenBackInternet. Setting it to false abandons a
     * waiting loop, and the loop sets it back to true when it ends.
     */
    private var isContinue=true

    /**
     * Keys passed to DialogWait and returned to onTimeWaitEnd, where they choose the cleanup and
     * the message to show.
     */
    private val KEY_DIALOG_FROM_WAIT_SET_ME_IN_CHALLENGE = 1
    private val KEY_DIALOG_FROM_WAIT_START_PLAY = 2
    private val KEY_DIALOG_FROM_WAIT_SET_ME_START_PLAY = 3
    private val KEY_DIALOG_FROM_WAIT_DELET_MY_DOCUMENT_AFTER_NOT_FOUND_CHALLENGE = 4
    /**
     * 50 second limit. The start-play wait uses it in full; the wait for the opponent's start
     * field uses half of it, 25 seconds.
     */
    private val TIME_END_WAIT = 50000L


    /**
     * Bottom sheet that confirms leaving. Its exit button calls super.onBackPressed directly,
     * because the override below would only open another sheet.
     */
    private fun getNewBottomDialog(): BottomSheetDialog {
        val dialog = BottomSheetDialog(this)
        val view: View = dialog.layoutInflater.inflate(R.layout.view_exit_app, null)
        val viewExitAppBinding = DataBindingUtil.bind<ViewExitAppBinding>(view)!!
        viewExitAppBinding.btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        viewExitAppBinding.btnExit.setOnClickListener { super.onBackPressed() }
        dialog.setContentView(view)
        dialog.show()
        return dialog
    }

    private fun isNotFoundInternet(): Boolean {
        return !isFoundInternet()
    }


    private fun isFoundInternet(): Boolean {
        return SplashScreen.checkFoundInternet(this)
    }

    /**
     * Text for DialogPlusDegree: the cost of one online game, then the reward for watching an ad.
     */
    private fun getYourTextMessage(): String {
        return getString(R.string.help_chat1) +
                SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP +
                getString(R.string.help_chat2) + "\n" +
                getString(R.string.wathch_to_get) + SplashScreen.COUNT_AFTER_WATCH_AD_OR + getString(R.string.degree)

    }

    /**
     * Reads the device user again from SplashScreen on each call, so later changes to it are
     * picked up.
     */
    private fun getDeviceChallenge(): UserThisApp {
        return SplashScreen.getUser(this)
    }

    private fun getFireAuth(): FirebaseAuth {
        return FirebaseAuth.getInstance()
    }

    private fun getSharedPreferencesEditor(): SharedPreferences.Editor {
        return sharedPreferences.edit()
    }

    private fun getFireCollectionReferenceChallengeFind(): CollectionReference {
        return fireStore.collection("challengeFinder")
    }

    private fun getFireCollectionReferenceChallengeUser(): CollectionReference {
        return fireStore.collection("challengeUser")
    }

    /**
     * Path challengeUser/{sortId of both uids}/question. It needs a non-null userChallenge.
     */
    private fun getFireCollectionReferenceQuestion(): CollectionReference {
        return fireStore.collection("challengeUser")
                .document(
                        SplashScreen.sortId(
                                getDeviceChallenge().uid,
                                userChallenge!!.uid
                        )
                )
                .collection("question")
    }

    /**
     * The single document inside that collection. updateStartPlayForMe merges into it, and
     * addListenerStartChallenge's query finds it.
     */
    private fun getFireDocumentReferenceChallenge(): DocumentReference {
        return fireStore.collection("challengeUser")
                .document(SplashScreen.sortId(getDeviceChallenge().uid, userChallenge!!.uid)).collection(
                        "question"
                ).document("question")
    }


    private val KEY_DEGREE = "degree"
    private fun getDegree(): Float {
        return sharedPreferences.getFloat(KEY_DEGREE, SplashScreen.DEFAULT_DEGREE_FOR_APP)
    }

    private val EXTRA_DIFFICULT_CHALLENGE = "difficult_challenge_online"
    /**
     * Returns the tag of the chosen difficulty radio button, defaulting to "3". onCreate looks the
     * button up by this tag, so the stored value must match a tag inside group_rd.
     */
    private fun getDifficultChallenge(): String? {
        return sharedPreferences.getString(EXTRA_DIFFICULT_CHALLENGE, "3")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        setContentView(R.layout.activity_find_challenger)
        // Created on the main thread, so posted runnables run on the UI thread.
        handler=Handler()
        testShowHelpOne()
        findViewById<RelativeLayout>(R.id.lay_find_challenge).setOnClickListener(this)
        val group_rd = findViewById<RadioGroup>(R.id.group_rd)
        // Restores the saved difficulty before the listener is attached, so setting it does not
        // rewrite the preference.
        val find_with_tag_rd_chooser = group_rd.findViewWithTag<RadioButton>(getDifficultChallenge())
        find_with_tag_rd_chooser.isChecked = true
        group_rd.setOnCheckedChangeListener(this)
        // Opened from a challenge notification: cancel notification id 0 and handle the notified
        // challenger straight away.
        if (intent.getStringExtra(SplashScreen.TYPE_NOTIFICATION) == SplashScreen.TYPE_CHALLENGE) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(0)
            setTypeChallenge()
        }
    }

    private fun testShowHelpOne(): Boolean {
        // Adds a full-screen dim view with this activity as its click handler, then the help card
        // above the footer.
        if (sharedPreferences.getBoolean(NEED_SHOW_HELP_PLAY_ONLINE,true)){
            this.viewDim=SplashScreen.getView(this)
            viewDim!!.setOnClickListener(this)
            this.findViewById<RelativeLayout>(R.id.lay_parent).addView(viewDim,RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT))
            viewHelp=inflateViewHelp()
            setHelp()

            return true
        }
        return false
    }

    /**
     * Sets the help text and centres the image inside its LinearLayout parent.
     */
    private fun setHelp() {
        viewHelp!!.findViewById<TextView>(R.id.text_help).text=getString(R.string.to_goin_challeng)
        val imageHelp = viewHelp!!.findViewById<ImageView>(R.id.image_help)
        val layoutParams = imageHelp.layoutParams as LinearLayout.LayoutParams
        layoutParams.gravity=Gravity.CENTER
        imageHelp.layoutParams=layoutParams
    }

    private fun inflateViewHelp(): View {
        val viewHelp = layoutInflater.inflate(R.layout.view_help_user_to_uses_my_app, null)
        this.findViewById<RelativeLayout>(R.id.lay_parent).addView(viewHelp,
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).also {
                it.addRule(RelativeLayout.ABOVE,R.id.footer)
                it.addRule(RelativeLayout.ALIGN_PARENT_START)
                it.addRule(RelativeLayout.ALIGN_PARENT_END)
            })

        return viewHelp
    }


    /**
     * The notified user's uid is parsed as a millisecond time, and toLong throws if it is not
     * numeric. Example: if the uid is 1000000 and now is 1025000, it is 25 seconds old and is
     * shown as the opponent. At 1031000 it is over 30 seconds old, so the extra is dropped and a
     * normal search starts.
     */
    private fun setTypeChallenge() {
        this.virtualChallenge = intent.getSerializableExtra(EXTRA_CHALLENGES_OR_FRIEND) as UserThisApp
        if ((virtualChallenge.uid.toLong() + 30_000) > System.currentTimeMillis()) {
            changeToFreeChallengeNow(virtualChallenge)
        } else {
            intent.removeExtra(SplashScreen.TYPE_NOTIFICATION)
            SplashScreen.showToast(this, getString(R.string.research))
            setMeInChallenge()
        }
    }

    private fun createHandlerAndRunnable() {
        // Fallback: once the finder entry is deleted, pick a virtual opponent and stop listening.
        // The virtual opponent is shown only if no real one arrived meanwhile.
        runnable = Runnable {
            deleteMeFromChallenges {
                isFoundInChallenge = false
                virtualChallenge = RandomChallenge.getInstance(this).getUser()
                collectionFindChallengeRegistration?.remove()
                if (userChallenge == null)
                    changeToFreeChallengeNow(virtualChallenge)

            }
        }
        // The delay is 10000 to 19999 ms, because nextInt excludes its upper bound. The match
        // listener removes this runnable as soon as a real opponent arrives.
        handler.postDelayed(runnable, Random.nextInt(10_000, 20_000).toLong()
        )
    }


    /**
     * Fills the opponent panel and the player's own panel with avatar, flag, country name and
     * name. It then hides the search state, shows the details and starts the countdown. Image
     * values must parse as Int.
     */
    fun changeToFreeChallengeNow(challengeData: UserThisApp) {
        val context: Context = this
        SplashScreen.changeImageChallenge(context,
            findViewById<View>(R.id.view_details_challenge).findViewById<ImageView>(R.id.img_user),
            challengeData.image.toInt())

        SplashScreen.changeImageChallenge(context,
            findViewById<View>(R.id.view_details_me).findViewById<ImageView>(R.id.img_user),
            getDeviceChallenge().image.toInt())

        SplashScreen.changeImageCountry(context,
            findViewById<View>(R.id.view_details_challenge).findViewById(R.id.img_country),
            challengeData.countryPath)
        SplashScreen.changeImageCountry(context,
            findViewById<View>(R.id.view_details_me).findViewById(R.id.img_country),
            getDeviceChallenge().countryPath)
        findViewById<View>(R.id.view_details_me).findViewById<TextView>(R.id.name_country).text =
                SplashScreen.getNameCountry(context, getDeviceChallenge().countryPath)
        findViewById<View>(R.id.view_details_challenge).findViewById<TextView>(R.id.name_country).text =
                SplashScreen.getNameCountry(context, challengeData.countryPath)
        findViewById<View>(R.id.view_details_me).findViewById<TextView>(R.id.name_user).text =
                getDeviceChallenge().name
        findViewById<View>(R.id.view_details_challenge).findViewById<TextView>(R.id.name_user).text =
                challengeData.name

        stopSearchNow()
        findViewById<ConstraintLayout>(R.id.lay_parent_challenges_details).visibility = View.VISIBLE


        createTimer()

    }

    private fun createTimer() {
        findViewById<ImageView>(R.id.icon_start_play).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.lay_find_challenge).visibility = View.VISIBLE
        findViewById<MaterialCardView>(R.id.card_find_challenge).visibility = View.VISIBLE
        // 15 second countdown ticking once a second. Example: 9400 ms remaining shows "start 9".
        // When it finishes, it acts like tapping the start button.
        timer = object : CountDownTimer(15_000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.text_start_play).text =
                        getString(R.string.start) + " " + (millisUntilFinished / 1000)
            }

            override fun onFinish() {
                onClickButton(findViewById(R.id.lay_find_challenge))
            }
        }
        timer!!.start()
    }

    private fun canStartPlayOnlineOrWatchAds() {
        // Deducts the cost before searching. Example with a cost of 2: a stored 5 saves 3 and
        // starts the search. A stored 1 gives -1, so nothing is deducted and the dialog offers an
        // ad instead.
        val degree = getDegree() - SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP
        if (degree >= 0) {
            getSharedPreferencesEditor().putFloat(KEY_DEGREE, degree).apply()
            // The first paid search also ends the first-use help, so the overlay is never shown
            // again.
            getSharedPreferencesEditor().putBoolean(NEED_SHOW_HELP_PLAY_ONLINE,false).apply()
            this.findViewById<RelativeLayout>(R.id.lay_parent).removeView(viewDim)
            this.findViewById<RelativeLayout>(R.id.lay_parent).removeView(viewHelp)
            viewDim?.visibility=View.GONE
            findViewById<MaterialCardView>(R.id.card_find_challenge).visibility=View.INVISIBLE
            setMeInChallenge()
        } else {
            DialogPlusDegree.getDialog(
                    getYourTextMessage()
            ).show(supportFragmentManager, null)
        }


    }

    private fun setMeInChallenge() {
        changeWaitProgressing(getString(R.string.wait_to_add_to_challenge))
        // The random offset makes two entries written in the same millisecond unlikely to share a
        // value.
        currentTimestamp = System.currentTimeMillis() + Random.nextInt()
        val map: Map<String, Any?> = mapOf(
                "token" to getDeviceChallenge().token,
                "name" to getDeviceChallenge().name,
                "userName" to getDeviceChallenge().userName,
                "image" to getDeviceChallenge().image,
                "uid" to getDeviceChallenge().uid,
                "countryPath" to getDeviceChallenge().countryPath,
                SplashScreen.KEY_TIMESTAMP_LOCALE to currentTimestamp,
                SplashScreen.KEY_TIMESTAMP_FIREBASE to FieldValue.serverTimestamp()
        )
        // The document id is the auth uid. The fields copy the device user so others can read this
        // player's details from the finder list.
        getFireCollectionReferenceChallengeFind().document(getFireAuth().uid.toString()).set(map)
                .addOnCompleteListener {
                    // The write may finish after the activity is gone; in that case nothing else
                    // runs.
                    if (isDestroyed) return@addOnCompleteListener
                    dialogWhit?.dismiss()
                    // The fallback is scheduled only after the write completes, so the search
                    // clock starts from the moment the entry exists.
                    createHandlerAndRunnable()
                    if (it.exception == null) {
                        changeWaitProgressing(getString(R.string.done_to_add_to_challenge))
                        isFoundInChallenge = true
                        this.collectionFindChallengeRegistration = setListenerForChallenge()
                    } else {
                        stopSearchNow()
                        // A failed write refunds the cost that canStartPlayOnlineOrWatchAds
                        // deducted.
                        restYourDegree()
                        val dialogMessage = DialogShowMessage.showMessage(getString(R.string.error))
                        dialogMessage.show(supportFragmentManager, null)
                    }
                }

    }

    /**
     * A non-null value keeps the dots thread running. Setting it to null ends that thread within
     * about 300 ms.
     */
    private var textWait: String? = null
    /**
     * The first call starts a background thread that posts a UI update every 300 ms. The view's
     * tag counts the dots: 1, 2, 3, 4, then 0 (text only), and around again. A later call while
     * the thread runs only swaps the text and restarts the dots at 0.
     */
    private fun changeWaitProgressing(text: String) {
        if (textWait == null) {
            textWait = text
            Thread(object : Runnable {
                override fun run() {
                    while (textWait != null) {
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                val countPoint: Int = (findViewById<TextView>(R.id.text_wait)?.tag ?: 1).toString().toInt()
                                findViewById<TextView>(R.id.text_wait).text = textWait + getPoint(
                                        countPoint
                                )
                                findViewById<TextView>(R.id.text_wait).tag =
                                        if (countPoint < 4) countPoint + 1 else 0
                            }
                        })
                        Thread.sleep(300)
                    }
                }

                private fun getPoint(countPoint: Int): String {
                    var point = " "
                    for (i in 0 until countPoint) {
                        point += "."
                    }
                    return point
                }
            }).start()
        } else {
            textWait = text
            findViewById<TextView>(R.id.text_wait).tag = 0
        }


    }


    private fun setListenerForChallenge(): ListenerRegistration {
        // Matches a challengeUser document whose field named by this player's uid equals
        // currentTimestamp. limit(1) keeps only one such match.
        return getFireCollectionReferenceChallengeUser().limit(1)
                .whereEqualTo(getDeviceChallenge().uid, currentTimestamp)
                .addSnapshotListener { value, error ->
                    if (error != null) {
                        stopSearchNow()
                        failureFirebase(error.message.toString())

                        return@addSnapshotListener
                    }
                    // An empty result means no match yet, so keep listening.
                    if (value != null && value.documents != null && value.documents.size == 0)
                        return@addSnapshotListener

                    if (isDestroyed) return@addSnapshotListener
                    // A match cancels the fallback and detaches this listener, so a second match
                    // cannot replace the opponent.
                    handler.removeCallbacks(runnable)
                    collectionFindChallengeRegistration!!.remove()
                    isFoundInChallenge = false

                    value!!.documents[0].also {
                        // The opponent's details are stored under this player's uid plus a suffix.
                        // Each getString uses !!, so a missing field throws.
                        val u_id = it.getString(getDeviceChallenge().uid + "U_ID")!!
                        val image = it.getString(getDeviceChallenge().uid + "IMAGE")!!
                        val name = it.getString(getDeviceChallenge().uid + "NAME")!!
                        val user_name = it.getString(getDeviceChallenge().uid + "USER_NAME")!!
                        val country = it.getString(getDeviceChallenge().uid + "COUNTY_PATH")!!
                        userChallenge = UserThisApp("", u_id, image, name, user_name, country)
                        time = it.getLong(userChallenge!!.uid)!!
                        // The start time is the document's field named by the opponent's uid,
                        // raised to currentTimestamp if lower. Example: with currentTimestamp
                        // 1000, a field of 900 gives 1000 and a field of 1200 stays 1200.
                        time = if (time <= currentTimestamp) currentTimestamp else time

                        changeToFreeChallengeNow(userChallenge!!)
                    }
                }
    }


    private fun updateStartPlayForMe() {
        // With no real opponent there is nothing to write; only the wait dialog is dismissed.
        if (userChallenge == null) {
            dialogWhit?.dismiss()
            return
        }
        // The player whose userName sorts first writes only its own userName key with the time;
        // the other writes the full starting state. For example, "abc" against "xyz": "abc" writes
        // one field and "xyz" writes the question. merge keeps the fields each side wrote.
        getFireDocumentReferenceChallenge()
                .set(
                        if (getDeviceChallenge().userName.compareTo(userChallenge!!.userName) < 0)
                            mapOf(getDeviceChallenge().userName to time)
                        else
                            getMapOf(), SetOptions.merge()
                ).addOnCompleteListener {
                    dialogWhit?.dismiss()
                    if (it.exception != null) {
                        stopSearchNow()
                        failureFirebase(it.exception!!.message!!)
                        return@addOnCompleteListener
                    }
                    // After writing, wait up to 25 seconds for the opponent's start field to
                    // appear.
                    showDialogWait(
                            KEY_DIALOG_FROM_WAIT_START_PLAY,
                            TIME_END_WAIT / 2
                    )
                    addListenerStartChallenge()
                }
    }

    /**
     * Field names holding each player's score in the shared question document, both starting at 0.
     */
    private fun getPATH_KEY_CHALLENGE_ONE_DEGREE(): String {
        return "degree_${getDeviceChallenge().uid}"
    }

    private fun getPATH_KEY_CHALLENGE_TWO_DEGREE(): String {
        return "degree_${userChallenge!!.uid}"
    }

    /**
     * Starting game state: the first question from getMathQuestion with its four answers, the
     * shared time, question number 0, no answerer yet, and every end or exit flag false.
     */
    private fun getMapOf(): Map<String, Any?> {
        val nextQuestion = getMathQuestion()
        return mapOf(
                getDeviceChallenge().userName to time,
                SplashScreen.KEY_QUESTION to nextQuestion.q,
                SplashScreen.KEY_ANSWER_ONE to nextQuestion.a1,
                SplashScreen.KEY_ANSWER_TWO to nextQuestion.a2,
                SplashScreen.KEY_ANSWER_THREE to nextQuestion.a3,
                SplashScreen.KEY_ANSWER_FOUR to nextQuestion.a4,
                SplashScreen.KEY_TIMESTAMP_FIREBASE to time,
                "exitChallenge" to false,
                SplashScreen.KEY_TYPE_ANSWER to false,
                SplashScreen.PATH_KEY_END_CHALLENGE to false,
                SplashScreen.KEY_NUMBER_QUESTION to 0,
                SplashScreen.KEY_WHO_ANSWER to "",
                getPATH_KEY_CHALLENGE_ONE_DEGREE() to 0,
                getPATH_KEY_CHALLENGE_TWO_DEGREE() to 0,
                SplashScreen.KEY_END_TIME to false
        )
    }

    /**
     * Adds the cost back, undoing the deduction made in canStartPlayOnlineOrWatchAds.
     */
    private fun restYourDegree() {
        getSharedPreferencesEditor().putFloat(KEY_DEGREE, getDegree() + SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP).apply()
    }


    private fun addListenerStartChallenge() {
        // Fires when the opponent has written its userName key with the same time. That shows both
        // sides agreed on the start, so the online game can be opened.
        documentStartChallengeRegistration = getFireCollectionReferenceQuestion().whereEqualTo(userChallenge!!.userName, time)
                .limit(1).addSnapshotListener(object :
                        EventListener<QuerySnapshot?> {
                    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
                        if (error != null) {
                            // Any listener error shows a fixed text instead of the exception
                            // message.
                            failureFirebase(
                                    " غير معروف")
                            return
                        }

                        if (value!!.documents.size == 0 || isDestroyed) return

                        stopSearchNow()
                        documentStartChallengeRegistration?.remove()
                        dialogWhit?.dismiss()
                        startChallengeOnline(QuestionTwoPlayerOnline::class.java, userChallenge!!)


                    }
                })
    }

    /**
     * Opens the game with request code 0, so its end comes back to onActivityResult. Extras: the
     * opponent, the start time, the difficulty and 5 questions per level.
     */
    fun startChallengeOnline(myClass: Class<*>, user_data: UserThisApp) {
        startActivityForResult(Intent(this, myClass).putExtra("extraCountry", user_data)
                .putExtra(SplashScreen.EXTRA_TIME_STAMP, time).putExtra(EXTRA_DIFFICULT_CHALLENGE, getDifficultChallenge())
                .putExtra(QuestionActivity.EXTRA_QUESTION_IN_EVRY_LEVEL, 5), 0)

    }

    /**
     * Detaches both listeners, stops the dots, refunds the cost and shows the error with the given
     * detail.
     */
    private fun failureFirebase(message: String) {
        documentStartChallengeRegistration?.remove()
        collectionFindChallengeRegistration?.remove()
        textWait = null
        restYourDegree()
        DialogShowMessage.showMessage(getString(R.string.error) + message).show(supportFragmentManager, null)
    }


    override fun onStart() {
        super.onStart()
        // Loads a native ad into the container each time the activity starts.
        MyAds.getAds(this).addNativeAdToView(findViewById(R.id.ad_view_container))

        // A challenger from a notification stays shown as onCreate set it up, this first time.
        if (intent.getStringExtra(SplashScreen.TYPE_NOTIFICATION) == SplashScreen.TYPE_CHALLENGE)
            intent.removeExtra(SplashScreen.TYPE_NOTIFICATION)
        else showStartPlay()
    }

    /**
     * Resets the screen to its idle state. The search_challenge text set here is what onClick
     * compares against to tell a new search from a start tap.
     */
    private fun showStartPlay() {
        findViewById<ImageView>(R.id.icon_start_play).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.lay_parent_challenges_details).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.text_start_play).text = getString(R.string.search_challenge)
        findViewById<TextView>(R.id.text_wait).visibility = View.VISIBLE
        findViewById<TextView>(R.id.text_wait).text = getString(R.string.help_to_search_challenge)
    }


    /**
     * Cancels the pending fallback and the start countdown, removes this player's finder entry if
     * it is still listed, detaches both listeners (dropping the found opponent, as the start
     * wait's time-out does) and ends the dots thread.
     */
    override fun onStop() {
        dialogWhit?.dismiss()
        if (::runnable.isInitialized) handler.removeCallbacks(runnable)
        timer?.cancel()
        if (isFoundInChallenge) deleteMeFromChallenges {
            isFoundInChallenge = false
            stopSearchNow()
        }
        documentStartChallengeRegistration?.remove()
        userChallenge = null
        if (collectionFindChallengeRegistration != null) collectionFindChallengeRegistration!!.remove()
        textWait = null
        super.onStop()
    }

    /**
     * Ends the dots thread and shows the card again. It hides the waiting text and the opponent
     * details.
     */
    private fun stopSearchNow() {
        textWait = null
        this.findViewById<MaterialCardView>(R.id.card_find_challenge).visibility = View.VISIBLE
        findViewById<TextView>(R.id.text_wait).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.lay_parent_challenges_details).visibility = View.INVISIBLE
    }

    /**
     * The single DialogWait currently shown. showDialogWait dismisses the previous one before
     * replacing it.
     */
    var dialogWhit: DialogWait ?= null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a game, count finished games. The share dialog shows when the count before the
        // increment is 0, 4, 8 and so on, unless its flag is already stored as true.
        userChallenge = null
        val count = sharedPreferences.getInt(SplashScreen.COUNT_END_CHALLENGE, 0)
        if (count % 4 == 0 && !sharedPreferences.getBoolean(SplashScreen.KEY_SHOW_SHARE_APP_WITH_FRIEND_AFTER_END_CHALLENGE_ONLINE, false))
            DialogShowShareAppWithFriend.getDialog().show(supportFragmentManager, null)
        getSharedPreferencesEditor().putInt(SplashScreen.COUNT_END_CHALLENGE, count + 1)
                .apply() //1 = count add when end challenge from this activity
    }

    override fun onClickButton(v: View?) {
        // The search button starts the game. Any other view except currentView and a message's exit
        // (whose failure path has already refunded) cancels the search, leaves the finder list and
        // refunds the cost.
        if (v!!.id == R.id.lay_find_challenge) {
            textWait = null
            timer?.cancel()
            showStartPlay()
            // showStartPlay runs first, so the button is back to its idle text while the start is
            // pending.
            startPlay()
        } else if (v.id != R.id.currentView && v.id != R.id.btn_exit_dialog) {
            collectionFindChallengeRegistration?.remove()
            deleteMeFromChallenges {
                isFoundInChallenge = false
                dialogWhit?.dismiss()
                restYourDegree()
                stopSearchNow()
            }

        }
    }

    /**
     * Its time-out reports through onTimeWaitEnd with the given key, unless another listener is
     * passed in.
     */
    private fun showDialogWait(from: Int?, timeEnd: Long = 25000L, onTimeWaitEnd: OnTimeWaitEndListener = this) {
        dialogWhit?.dismiss()
        dialogWhit = DialogWait.getDialog(false, onTimeWaitEnd, timeEnd, from)
        dialogWhit!!.show(supportFragmentManager, getString(R.string.please_wait))
    }

    private fun startPlay() {
        showDialogWait(KEY_DIALOG_FROM_WAIT_SET_ME_START_PLAY, TIME_END_WAIT)
        // A real opponent goes through the shared document. A virtual one starts after 0 to 1499
        // ms, once the network is available again.
        if (userChallenge != null) updateStartPlayForMe() else {
            runnable = Runnable {
                tryRunCodeWhenBackInternet {
                    dialogWhit?.dismiss()
                    startChallengeOnline(QuestionVRTwoPlayerOnline::class.java, virtualChallenge)
                }
            }
            handler.postDelayed(runnable, Random.nextLong(1500))
        }
    }

    /**
     * Polls connectivity every second on a background thread and runs the function on that thread
     * only if isContinue is still true. It then resets the flag to true so the next call is not
     * cancelled.
     */
    fun tryRunCodeWhenBackInternet(function: () -> Unit) {
        Thread{
            while (isNotFoundInternet() && isContinue){
                Thread.sleep(1000)
            }
            if (isContinue)
            function()
            isContinue=true
        }.start()
    }

    /**
     * The callback runs when the delete completes, whether it succeeded or failed.
     */
    fun deleteMeFromChallenges(function: (() -> Unit)? = null) {
        getFireCollectionReferenceChallengeFind().document(getFireAuth().uid.toString()).delete()
                .addOnCompleteListener {
                    function?.invoke()
                }

    }

    override fun onTimeWaitEnd(from: Int?) {
        // A dialog without a key does nothing. Every keyed time-out first refunds the cost.
        if (from == null) return
        restYourDegree()
        val message = when (from) {
            KEY_DIALOG_FROM_WAIT_SET_ME_IN_CHALLENGE -> {
                getString(R.string.check_internet)
            }
            KEY_DIALOG_FROM_WAIT_START_PLAY -> {
                // The opponent's start never came. canStartPlayOnlineOrWatchAds deducts the cost
                // again and starts a new search, or shows the ad offer. The opponent is dropped
                // and only a toast is shown, with no message dialog.
                canStartPlayOnlineOrWatchAds()
                documentStartChallengeRegistration?.remove()
                userChallenge=null
                val toast = Toast.makeText(this, getString(R.string.not_recipiend), Toast.LENGTH_LONG)
                toast.setGravity(Gravity.TOP, 0, 0)
                toast.show()
                return
            }
            // Stops the tryRunCodeWhenBackInternet loop still waiting for internet, which only the
            // virtual opponent's start runs; with none running the flag would drop the next one.
            KEY_DIALOG_FROM_WAIT_SET_ME_START_PLAY -> {
                stopSearchNow()
                if (userChallenge == null) isContinue=false
                getString(R.string.check_internet)
            }
            KEY_DIALOG_FROM_WAIT_DELET_MY_DOCUMENT_AFTER_NOT_FOUND_CHALLENGE -> {
                getString(R.string.check_internt)
            }
            else -> getString(R.string.error)
        }
        DialogShowMessage.showMessage(message).show(supportFragmentManager, null)
    }

    /**
     * Saves the chosen button's tag as the difficulty that getDifficultChallenge returns.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        getSharedPreferencesEditor()
                .putString(EXTRA_DIFFICULT_CHALLENGE, group?.findViewById<RadioButton>(checkedId)?.tag.toString()).apply()
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.lay_find_challenge) {
            // If the button still shows the idle search text, start a paid search when online.
            // Otherwise the tap starts the game immediately, as the countdown's end would.
            if ((findViewById<RelativeLayout>(R.id.lay_find_challenge).getChildAt(0)
                            as TextView).text == getString(R.string.search_challenge)
            ) {
                if (isFoundInternet())
                    canStartPlayOnlineOrWatchAds()
                else DialogNoInternet.getDialog().show(supportFragmentManager, null)
            } else onClickButton(findViewById(R.id.lay_find_challenge))
        } else {
            // Any other click comes from the dim overlay. It hides the overlay and help card and
            // stops listening for clicks.
            this.viewDim?.visibility=View.GONE
            viewHelp?.visibility=View.GONE
            this.viewDim?.setOnClickListener(null)
        }
    }

    /**
     * Back opens the exit-confirmation sheet instead of leaving.
     */
    override fun onBackPressed() {
        getNewBottomDialog()
    }


    /**
     * A completed rewarded ad adds the reward to the stored degrees.
     */
    override fun onCompleteShowRewardedAd() {
        getSharedPreferencesEditor().putFloat(KEY_DEGREE, getDegree() + SplashScreen.COUNT_AFTER_WATCH_AD_OR).apply()
    }

}
