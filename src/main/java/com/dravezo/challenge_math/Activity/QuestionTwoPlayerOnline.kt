/*
 * Runs one side of an online two-player math duel in which both devices share one Firestore
 * document. That document holds the current question, each player's score under "degree_<uid>",
 * who answered last, and flags for exit, end and time-out. A snapshot listener on it drives the
 * flow. For each change with no pending local writes, it reads both scores and checks the end,
 * exit and time-out flags in that order; otherwise it shows the question and starts a 15-second
 * countdown one second later. Answering writes the next question and this player's new score back
 * to the document. The game ends when the scores are more than 6 apart, when a countdown runs out,
 * or when a player leaves, and some of these endings add points to the degree saved in shared
 * preferences.
 */
package com.dravezo.challenge_math.Activity

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedAdListener
import com.dravezo.challenge_math.DialogsFragment.DialogAfterChallengeEndTimeNoResponseOnline
import com.dravezo.challenge_math.DialogsFragment.DialogEndChallengeOnlineCurrent
import com.dravezo.challenge_math.DialogsFragment.DialogEndChallengeOnlineExitChallenge
import com.dravezo.challenge_math.DialogsFragment.DialogEndChallengeOnlineWorn
import com.dravezo.challenge_math.DialogsFragment.DialogExitFromChallenge
import com.dravezo.challenge_math.DialogsFragment.DialogPlusDegree
import com.dravezo.challenge_math.DialogsFragment.DialogTimeOutForChallengeOnline
import com.dravezo.challenge_math.DialogsFragment.DialogTimeOutOnline
import com.dravezo.challenge_math.DialogsFragment.DialogWait
import com.dravezo.challenge_math.Encapsulation.Question
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyClasses.SendRequestToUser
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.MyInterface.OnCompleteSendRequestToUser
import com.dravezo.challenge_math.MyInterface.OnMessageSendListener
import com.dravezo.challenge_math.MyInterface.OnTimeWaitEndListener
import com.dravezo.challenge_math.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Source
import kotlin.math.abs
import kotlin.random.Random

/**
 * Serves as listener for its own answer clicks, the wait dialog's timeout, dialog buttons and
 * rewarded-ad completion, so dialogs built with this activity report back through onClickButton or
 * onTimeWaitEnd.
 */
class QuestionTwoPlayerOnline : QuestionActivity(), OnCompleteShowRewardedAdListener, View.OnClickListener,
    OnTimeWaitEndListener, OnMessageSendListener, OnButtonDialogClick {
    /**
     * Filled by SplashScreen.inflateButton in onCreate; putQuestionOnButtonAnswer indexes 0 to 3,
     * so at least four buttons are needed.
     */
    private var arrayButton: ArrayList<Button>? = null

    /**
     * Assigned only in endChallenge; onClickButton and onCompleteShowRewardedAd reach into its
     * view, which needs it assigned and shown.
     */
    private lateinit var dialogEndChallenge: DialogFragment
    /**
     * The opponent, read from the intent; its uid names the opponent's score field and is part of
     * the shared document id.
     */
    private lateinit var challengeData: UserThisApp
    /**
     * The signed-in player from SplashScreen.getUser; its name is written as the answerer and
     * compared with the answerer field to tell whose answer produced a change.
     */
    private lateinit var challengeOwnerDevice: UserThisApp
    /**
     * Every question shown so far; the last entry's a4 is the correct answer that onClick compares
     * against.
     */
    private lateinit var arrayThisLevelQuestion: ArrayList<Question>
    private lateinit var arrayAllQuestion: ArrayList<Question>
    private lateinit var arrayRandomQuestion: ArrayList<Int>

    /**
     * The only registration detached by removeListeners; the other four are released only in
     * showDialogNoResponse and onDestroy.
     */
    private var questionNowDocumentListenerRegistration: ListenerRegistration? = null
    private var degreesAndQuestionNumberDocumentListenerRegistration: ListenerRegistration? = null
    private var exitChallengeDocumentListenerRegistration: ListenerRegistration? = null
    private var documentMessageRegistration: ListenerRegistration? = null
    private var documentStartPlayRegistration: ListenerRegistration? = null

    /**
     * Replaced rather than stacked by showDialogWait, and dismissed when a question is shown.
     */
    private var dialogWait: DialogWait? = null
    private var timer: CountDownTimer? = null

    /**
     * Keeps the end flag from being written to the shared document more than once.
     */
    private var notSetEndChallenge = true
    /**
     * Set once the game is over on this device by any path; later snapshots then only detach the
     * listener, and onStop no longer writes the exit flag.
     */
    private var endChallenge = false
    /**
     * Starts true and becomes false only if neither saved friend list holds the opponent; the
     * Firestore query can then set it true again. It is passed to both end dialogs.
     */
    private var challengeIsFriend = true
    private var dialogExitIsHiding = true
    private var isDevicePuttingQuestion = false

    /**
     * Whole seconds shown on the countdown, recomputed on every tick.
     */
    private var timeOut: Long = 0

    /**
     * Opponent's score (Two) and this player's score (One), read from the fields named by
     * PATH_KEY_CHALLENGE_TWO_DEGREE and PATH_KEY_CHALLENGE_ONE_DEGREE.
     */
    private var degreeChallengeTwo = 0
    private var degreeChallengeOne = 0
    private var challengerDegree = 0
    /**
     * Bonus added on top of the base online reward, computed in onCreate from the difficulty.
     */
    private var countDegreeIfCurrent = 0f
    private var difficult: Int = 0
    private var countQuestion = 0

    /**
     * True from tapping an answer until the next question is shown, so only the answering device
     * reloads its own write from the cache.
     */
    private var answerByMe = false

    private var timestampPrimary: Long = 0
    /**
     * This player's running score: plus one for a correct answer, minus one for a wrong one,
     * written whole into this player's score field.
     */
    private var myDegree: Int = 0

    private val SPACE_BETWEEN_ADS = 1

    private val fireAuth by lazy { FirebaseAuth.getInstance() }
    private val fireStore by lazy { FirebaseFirestore.getInstance() }
    /**
     * Holds the numbered friend and request lists, the stored degree and the add-friend counter.
     */
    private val sharedPref by lazy {
        getSharedPreferences(
            "challenge_app",
            Context.MODE_PRIVATE
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        MyAds.getAds(this).loadInterstitialAd()

        setContentView(R.layout.activity_question_two_player_online)
        SplashScreen.changeDecor(window)

        // The wait dialog covers the screen until the first question is shown.
        showDialogWait()

        findViewById<LottieAnimationView>(R.id.lot_time_out).apply {
            speed = 0.7f
        }

        getExtra()

        // Adds 2.5 for each value from 4 down to difficult: difficult 2 loops for 4, 3 and 2,
        // giving 7.5; difficult 0 gives 12.5; anything above 4 gives 0.
        var start = 4
        while (start >= difficult) {
            countDegreeIfCurrent += 2.5f
            start--
        }

        arrayButton = ArrayList()

        SplashScreen.inflateButton(
            this,
            arrayButton!!,
            findViewById(R.id.layout_button_answer_two_player_online)
        )
        // Buttons stay disabled until a question is shown and its one-second delay passes.
        setEnabledButton(false)

        putDetailsForChallenge()

        // The timer must exist before stopTimer resets the countdown display; only
        // putQuestionOnButtonAnswer starts it.
        createTimer()
        stopTimer()

        arrayAllQuestion = ArrayList()
        arrayThisLevelQuestion = ArrayList()

        // Attached only after the buttons, timer and question lists exist, since the first
        // snapshot uses all of them.
        startChallenge()

        // The Firestore part of this check finishes asynchronously, so an end dialog shown before
        // it returns sees the local result.
        setChallengeIsFriend()
    }

    /**
     * Checks the saved friend and request lists first; only if neither holds the opponent does it
     * query userFriends/<my uid>/hisFriends for a document whose uid matches. A failed query
     * leaves the flag false.
     */
    private fun setChallengeIsFriend() {
        challengeIsFriend =
            userFound(SplashScreen.KEY_FRIEND) || userFound(SplashScreen.KEY_REQUEST_FRIEND)

        if (!challengeIsFriend)
            fireCollectionReferenceMyFriends.whereEqualTo("uid", challengeData.uid).limit(1)
                .get().addOnSuccessListener { snapshot ->
                    challengeIsFriend = snapshot.documents.size != 0
                }
    }

    /**
     * Walks the keys key0, key1, and so on in shared preferences and stops at the first missing or
     * empty entry, so an entry after a gap is never seen.
     */
    private fun userFound(key: String): Boolean {
        var position = 0
        while (true) {
            val documentId = sharedPref.getString(key + position++, "")!!
            if (documentId.isEmpty())
                break
            if (documentId == challengeData.uid)
                return true
        }
        return false
    }

    private fun startChallenge() {
        setListenerForQuestionFromServer()
    }

    /**
     * Writes a fresh question and resets every game field (scores, flags, question number,
     * answerer) with a merge, then runs function only once the write succeeds; a failure goes to
     * failureFirebase instead.
     */
    private fun setFirstQuestion(function: () -> Unit) {
        val question = getQuestion()
        val map = mapOf(
            SplashScreen.KEY_QUESTION to question.q,
            SplashScreen.KEY_ANSWER_ONE to question.a1,
            SplashScreen.KEY_ANSWER_TWO to question.a2,
            SplashScreen.KEY_ANSWER_THREE to question.a3,
            SplashScreen.KEY_ANSWER_FOUR to question.a4,
            SplashScreen.KEY_TIMESTAMP_FIREBASE to timestampPrimary,
            SplashScreen.KEY_EXIT_CHALLENGE to false,
            SplashScreen.KEY_TYPE_ANSWER to false,
            SplashScreen.PATH_KEY_END_CHALLENGE to false,
            SplashScreen.KEY_NUMBER_QUESTION to 0,
            SplashScreen.KEY_WHO_ANSWER to "",
            PATH_KEY_CHALLENGE_ONE_DEGREE to 0,
            PATH_KEY_CHALLENGE_TWO_DEGREE to 0,
            SplashScreen.KEY_END_TIME to false
        )

        fireDocumentReferenceQuestionNow.set(map, SetOptions.merge())
            .addOnCompleteListener { task ->
                if (task.exception != null)
                    failureFirebase(task.exception)
                else {
                    function()
                }
            }
    }

    /**
     * Leaving the screen always finishes it; if the game is still running, the exit flag is set so
     * the opponent's listener shows its exit dialog.
     */
    override fun onStop() {
        if (endChallenge)
            removeListeners()
        else
            fireDocumentReferenceQuestionNow.update(SplashScreen.KEY_EXIT_CHALLENGE, true)
        timer?.cancel()
        finish()
        super.onStop()
    }

    /**
     * A missing difficulty extra, or one that is not an integer, throws here before any view is
     * filled.
     */
    private fun getExtra() {
        timestampPrimary = intent.getLongExtra(SplashScreen.EXTRA_TIME_STAMP, 0)
        challengeData = intent.getSerializableExtra("extraCountry") as UserThisApp

        // Compares the two uids as strings; if no user is signed in, the uid string is "null".
        isDevicePuttingQuestion = fireAuth.uid.toString()
            .compareTo(challengeData.uid) > 0

        challengeOwnerDevice = SplashScreen.getUser(this)

        val extra = intent.getStringExtra("difficult_challenge_online")!!
        difficult = extra.toInt()
    }

    /**
     * Writes only this player's score field and leaves the opponent's to the other device.
     * Firestore update fails when the document does not exist yet, and that failure reaches
     * failureFirebase.
     */
    private fun updateMyDegreeAndSetQuestion(typeAnswer: Boolean) {

        val question = getQuestion()
        val map = mapOf(
            SplashScreen.KEY_QUESTION to question.q,
            SplashScreen.KEY_ANSWER_ONE to question.a1,
            SplashScreen.KEY_ANSWER_TWO to question.a2,
            SplashScreen.KEY_ANSWER_THREE to question.a3,
            SplashScreen.KEY_ANSWER_FOUR to question.a4,
            SplashScreen.KEY_TYPE_ANSWER to typeAnswer,
            SplashScreen.KEY_NUMBER_QUESTION to (numberQuestion + 1),
            PATH_KEY_CHALLENGE_ONE_DEGREE to myDegree,
            SplashScreen.KEY_WHO_ANSWER to challengeOwnerDevice.name
        )

        fireDocumentReferenceQuestionNow.update(map)
            .addOnFailureListener { failureFirebase(it) }.addOnSuccessListener {
                // The listener skips snapshots with pending local writes, so the answering device
                // shows its own new question by reading the document back from the cache. A null
                // timer means the wait already timed out, so nothing is reloaded.
                if (answerByMe && timer != null)
                    getQuestionFromCache()
            }
    }

    /**
     * Preloads an interstitial ad, then reads the shared document from the local cache only.
     */
    private fun getQuestionFromCache() {
        MyAds.getAds(this).loadInterstitialAd()
        fireDocumentReferenceQuestionNow.get(Source.CACHE)
            .addOnCompleteListener { task ->
                if (task.exception != null) failureFirebase(task.exception)
                else {
                    // Scores must be read before setDetailsAndQuestion, which checks and shows
                    // them.
                    setDegreeForTwoPlayer(task.result!!)
                    setDetailsAndQuestion(task.result!!)
                }
            }
    }

    /**
     * Shared by the listener and the cache path. It syncs the question number, clears the wait
     * state, applies a pending end flag, shows both scores and reports the opponent's last answer.
     * It then either ends the game on a gap above 6 or shows the new question.
     */
    private fun setDetailsAndQuestion(document: DocumentSnapshot) {
        numberQuestion = (
            document[SplashScreen.KEY_NUMBER_QUESTION, Int::class.javaObjectType]!!
        )
        dialogWait?.dismiss()
        answerByMe = false

        // Runs before the scores are shown because it may widen the gap between them.
        examEndChallengeInChallenger(document[SplashScreen.PATH_KEY_END_CHALLENGE,
        Boolean::class.javaObjectType]!!)

        setDegreeChallenge(degreeChallengeOne, degreeChallengeTwo)

        val who = document[SplashScreen.KEY_WHO_ANSWER, String::class.java]

        // An empty answerer means no one has answered yet; a name equal to this player's marks
        // this device's own answer, so no message is shown.
        if (!(who.isNullOrEmpty())) {
            if (who != challengeOwnerDevice.name) {
                val typeAnswer =
                    document[SplashScreen.KEY_TYPE_ANSWER, Boolean::class.javaObjectType]!!
                val answerType =
                    if (typeAnswer) getString(R.string.correct_answer)
                    else getString(R.string.wrong_answer)
                SplashScreen.showMessage(
                    this,
                    getString(R.string.answer_by)
                            + " " + who + " " + answerType
                )
            }
        }

        // Example: 9 to 2 is a gap of 7 and ends the game; 8 to 2 continues.
        if (abs(degreeChallengeOne - degreeChallengeTwo) > 6) {
            setEnabledButton(false)

            MyAds.getAds(this).showInterstitialAd(this::class.java.name, SPACE_BETWEEN_ADS)
            endChallenge(degreeChallengeOne, degreeChallengeTwo)

            return
        }

        // toObject maps the document's fields onto Question by name.
        val question = document.toObject(Question::class.java)!!
        arrayThisLevelQuestion.add(question)
        putQuestionOnButtonAnswer(question)
    }

    /**
     * When the other device has written the end flag, this lowers the lower score (this player's
     * on a tie) one step at a time until the gap is above 3. For example, 5 to 3 becomes 5 to 1,
     * and 2 to 2 becomes -2 to 2.
     */
    private fun examEndChallengeInChallenger(endChallengeFromChallenge: Boolean) {
        if (endChallengeFromChallenge) {
            endChallenge = true
            removeListeners()

            while (abs(degreeChallengeOne - degreeChallengeTwo) <= 3) {
                if (degreeChallengeOne > degreeChallengeTwo)
                    degreeChallengeTwo--
                else
                    degreeChallengeOne--
            }
        }
    }

    /**
     * Expects a non-null exception carrying a message; the dialog shows the degree saved before
     * any reward.
     */
    private fun failureFirebase(ex: Exception?) {
        removeListeners()
        SplashScreen.showToast(this, ex!!.message!!)
        showDialogNoResponse(degreeForApp)
    }

    /**
     * A higher own score opens the win dialog, whose degree comes from a getter that adds and
     * saves the reward as it is read. A tie or a lower score opens the loss dialog with the saved
     * degree unchanged.
     */
    private fun endChallenge(degreeOne: Int, degreeTwo: Int) {
        endChallenge = true

        if (degreeOne > degreeTwo) {
            dialogEndChallenge = DialogEndChallengeOnlineCurrent.getDialog(
                challengeOwnerDevice, challengeData, degreeAfterPlusAnotherCurrent,
                degreeOne, degreeTwo, challengeIsFriend, countDegreeIfCurrent
            )
        } else {
            dialogEndChallenge = DialogEndChallengeOnlineWorn.getDialog(
                challengeData, challengeOwnerDevice, degreeForApp, degreeOne, degreeTwo,
                challengeIsFriend
            )
        }

        dialogEndChallenge.show(supportFragmentManager, null)
        stopTimer()
    }

    /**
     * Detaches all five registrations before showing the dialog, so no later snapshot reaches this
     * screen.
     */
    private fun showDialogNoResponse(myDegree: Float) {
        documentMessageRegistration?.remove()
        documentStartPlayRegistration?.remove()
        degreesAndQuestionNumberDocumentListenerRegistration?.remove()
        exitChallengeDocumentListenerRegistration?.remove()
        questionNowDocumentListenerRegistration?.remove()

        try {
            // Any exception from building or showing the dialog is swallowed, and the game stays
            // on screen.
            DialogAfterChallengeEndTimeNoResponseOnline.getDialog(
                myDegree,
                challengeData,
                this
            ).show(supportFragmentManager, null)
        } catch (ex: Exception) {
        }
    }

    /**
     * Detaches only the question listener; the other registrations stay until onDestroy or
     * showDialogNoResponse.
     */
    private fun removeListeners() {
        questionNowDocumentListenerRegistration?.remove()
    }

    /**
     * countQuestion counts every question this device generates, including ones written for the
     * opponent.
     */
    private fun getQuestion(): Question {
        countQuestion++
        return getMathQuestion()
    }

    /**
     * degreeOne is this player's score and goes on the owner's side of the screen.
     */
    private fun setDegreeChallenge(degreeOne: Int, degreeChallenge: Int) {
        this.challengerDegree = degreeChallenge
        findViewById<TextView>(R.id.degree_owner_device).text = degreeOne.toString()
        findViewById<TextView>(R.id.degree_challenge_online).text = degreeChallenge.toString()
    }

    /**
     * Each read saves a new reward to shared preferences, so reading it twice awards twice.
     */
    private val degreeAfterPlusAnotherCurrent: Float
        get() = plusYourDegreeAndReturn()

    /**
     * Watches the question collection with limit 1; a listen error goes to failureFirebase.
     */
    private fun setListenerForQuestionFromServer() {
        questionNowDocumentListenerRegistration = fireCollectionReferenceQuestionNow
            .limit(1).addSnapshotListener { snapshot, ex ->
                if (ex != null) failureFirebase(ex)
                else {
                    // An empty collection means no question has been written yet, so the wait
                    // dialog stays up.
                    if (snapshot!!.documents.size < 1) return@addSnapshotListener

                    snapshot.documents[0].also { document ->
                        if (!document.metadata.hasPendingWrites()) {
                            // Reads the scores and resets the countdown before any flag check, so
                            // every ending path starts from current scores and a stopped timer.
                            setDegreeForTwoPlayer(document)
                            stopTimer()

                            // Once the game is over on this device, the next snapshot only
                            // detaches the listener. With a gap under 3 it also writes the end
                            // flag once, which makes the other device widen the gap in
                            // examEndChallengeInChallenger.
                            if (endChallenge) {
                                removeListeners()
                                if (notSetEndChallenge && abs(degreeChallengeOne - degreeChallengeTwo) < 3) {
                                    fireDocumentReferenceQuestionNow
                                        .set(
                                            mapOf(SplashScreen.PATH_KEY_END_CHALLENGE to true),
                                            SetOptions.merge()
                                        )
                                    notSetEndChallenge = false
                                }
                                return@addSnapshotListener
                            }

                            val exitChallenge =
                                document[SplashScreen.KEY_EXIT_CHALLENGE, Boolean::class.javaObjectType]!!

                            // The opponent has left, so this player is rewarded through
                            // degreeAfterPlusAnotherCurrent.
                            if (exitChallenge) {
                                removeListeners()
                                endChallenge = true
                                DialogEndChallengeOnlineExitChallenge.getDialog(
                                    degreeAfterPlusAnotherCurrent,
                                    countDegreeIfCurrent
                                ).show(supportFragmentManager, null)
                                return@addSnapshotListener
                            }

                            //end game

                            val isEndTime =
                                document[SplashScreen.KEY_END_TIME, Boolean::class.javaObjectType]!!
                            // The opponent's countdown ran out and it wrote the end-time flag, so
                            // this player is rewarded.
                            if (isEndTime) {
                                endChallenge = true
                                removeListeners()
                                DialogTimeOutForChallengeOnline.getDialog(
                                    degreeAfterPlusAnotherCurrent,
                                    challengeOwnerDevice
                                ).show(supportFragmentManager, null)
                                return@addSnapshotListener
                            }

                            // Preloads an ad so one is ready if this question ends the game.
                            MyAds.getAds(this).loadInterstitialAd()

                            setEnabledButton(false)

                            setDetailsAndQuestion(document)
                        }
                    }
                }
            }
    }

    /**
     * Both score fields must exist in the document; a missing one throws.
     */
    private fun setDegreeForTwoPlayer(document: DocumentSnapshot) {
        degreeChallengeOne =
            document[PATH_KEY_CHALLENGE_ONE_DEGREE, Int::class.javaObjectType]!!
        degreeChallengeTwo =
            document[PATH_KEY_CHALLENGE_TWO_DEGREE, Int::class.javaObjectType]!!
    }

    /**
     * Places the four answers on distinct random buttons among the first four, so the correct a4
     * can land on any of them; the countdown and buttons start one second later.
     */
    private fun putQuestionOnButtonAnswer(question: Question) {
        val arrayRandom = ArrayList<Int>()
        findViewById<TextView>(R.id.text_show_question_tow_player_online)
            .text = question.q

        arrayButton!![getRandomNumber(
            arrayRandom,
            4
        )].text = question.a1
        arrayButton!![getRandomNumber(
            arrayRandom,
            4
        )].text = question.a2
        arrayButton!![getRandomNumber(
            arrayRandom,
            4
        )].text = question.a3
        arrayButton!![getRandomNumber(arrayRandom, 4)].text = question.a4

        // Runs after the delay no matter what happened meanwhile; after onDestroy or a wait
        // timeout the timer is null, so no countdown starts.
        Handler().postDelayed({
            findViewById<LottieAnimationView>(R.id.lot_time_out).playAnimation()
            timer?.start()
            setEnabledButton(true)
        }, 1000L)
    }

    /**
     * This keeps drawing until it finds an index not yet in arrayRandom. It never returns if
     * arrayRandom already holds every value below size.
     */
    private fun getRandomNumber(arrayRandom: ArrayList<Int>, size: Int): Int {
        while (true) {
            val number = Random.nextInt(size)
            if (arrayRandom.contains(number))
                continue
            arrayRandom.add(number)
            return number
        }
    }

    /**
     * Image fields are strings parsed to Int here; a non-numeric value throws.
     */
    private fun putDetailsForChallenge() {
        SplashScreen.changeImageChallenge(
            this,
            findViewById(R.id.image_owner_device),
            challengeOwnerDevice.image.toInt()
        )

        SplashScreen.changeImageChallenge(
            this,
            findViewById(R.id.image_challenge_online),
            challengeData.image.toInt()
        )

        findViewById<TextView>(R.id.name_challenge_online).text = challengeData.name
    }

    /**
     * Any button routed here counts as an answer. It compares the button's text with the last
     * question's a4, so another answer with the same text also counts as correct.
     */
    override fun onClick(v: View?) {
        if (v is Button) {
            answerByMe = true
            setEnabledButton(false)
            // Stays up until this player's written question comes back from the cache or the wait
            // ends.
            showDialogWait()
            stopTimer()

            val textTimerOut = findViewById<TextView>(R.id.text_show_time_out)
            textTimerOut.text = 15.toString()

            val text = v.text
            val typeAnswer = text == arrayThisLevelQuestion.last().a4

            if (typeAnswer)
                myDegree++
            else myDegree--

            updateMyDegreeAndSetQuestion(typeAnswer)
        }
    }

    /**
     * Freezes the countdown animation, restores the white 15 and cancels the timer while keeping
     * the object, so the same timer can be started again.
     */
    private fun stopTimer() {
        findViewById<LottieAnimationView>(R.id.lot_time_out).apply {
            playAnimation()
            pauseAnimation()
        }
        findViewById<TextView>(R.id.text_show_time_out).apply {
            setTextColor(Color.WHITE)
            text = "15"
        }
        timer?.cancel()
    }


    private fun setEnabledButton(enabled: Boolean) {
        arrayButton!!.forEach {
            it.isEnabled = enabled
        }
    }

    /**
     * Adds the online reward plus countDegreeIfCurrent to the stored degree. commit writes
     * synchronously, so the read after it returns the new total; for example, stored 100 at
     * difficulty 2 becomes 100 + COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP + 7.5.
     */
    private fun plusYourDegreeAndReturn(
        degreePlus: Float =
            SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP
                    + countDegreeIfCurrent
    ): Float {
        sharedPreferencesEditor.putFloat("degree", degreeForApp + degreePlus)
            .commit()
        return degreeForApp
    }

    /**
     * Saved total degree, or SplashScreen.DEFAULT_DEGREE_FOR_APP before anything is stored.
     */
    val degreeForApp: Float
        get() = sharedPref.getFloat("degree", SplashScreen.DEFAULT_DEGREE_FOR_APP)

    /**
     * Runs 16 seconds with one tick per second. Each tick shows whole seconds left minus one, so
     * 15999 ms shows 14. The figure turns red at 3 (4000 to 4999 ms left) and stays red until
     * stopTimer.
     */
    private fun createTimer() {
        timer = object : CountDownTimer(16000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {

                // An ended game cancels the countdown and locks the buttons, but the rest of this
                // tick still runs.
                if (endChallenge) {
                    timer?.cancel()
                    setEnabledButton(false)
                }

                timeOut = millisUntilFinished / 1000 - 1L

                SplashScreen.playSound(
                    this@QuestionTwoPlayerOnline,
                    R.raw.tick
                )

                if (timeOut == 3L) findViewById<TextView>(R.id.text_show_time_out)
                    .setTextColor(Color.RED)
                findViewById<TextView>(R.id.text_show_time_out).text =
                    timeOut.toString()
            }

            // This player ran out of time, so no reward is given here. The end-time flag is
            // written so the opponent's listener rewards its own player.
            override fun onFinish() {
                MyAds.getAds(this@QuestionTwoPlayerOnline)
                    .showInterstitialAd(this@QuestionTwoPlayerOnline::class.java.name, SPACE_BETWEEN_ADS)
                setEnabledButton(false)
                endChallenge = true
                removeListeners()

                DialogTimeOutOnline.getDialog(
                    degreeForApp,
                    challengeOwnerDevice
                ).show(supportFragmentManager, null)

                fireDocumentReferenceQuestionNow.update(SplashScreen.KEY_END_TIME, true)
            }
        }
    }


    override fun onBackPressed() {
        // The flag keeps repeated back presses from stacking exit dialogs, and the dialog's
        // btn_cancel (sent on every dismiss) resets it. super is never called, so back never
        // closes the screen by itself.
        if (dialogExitIsHiding) {
            dialogExitIsHiding = false
            DialogExitFromChallenge.getDialog().show(supportFragmentManager, null)
        }
    }

    /**
     * Called through DialogWait, which was created with 15000 ms and this activity as listener.
     * Clearing timer stops the cache reload in updateMyDegreeAndSetQuestion and the delayed
     * countdown start.
     */
    override fun onTimeWaitEnd(from: Int?) {
        timer = null
        removeListeners()
        if (!endChallenge)
            showDialogNoResponse(degreeForApp)
    }

    /**
     * Handles the buttons of every dialog shown here, matched by view id.
     */
    override fun onClickButton(v: View?) {
        when (v?.id) {
            R.id.btn_cancel -> {
                dialogExitIsHiding = true
            }

            // Closing here leaves the rest to onStop, which still writes the exit flag if the game
            // is running.
            R.id.btn_exit, R.id.btn_try_challenge -> {
                removeListeners()
                finish()
            }
            // Writes the exit flag directly before closing, so the opponent gets the exit dialog.
            R.id.btn_exit_challenge -> {
                removeListeners()
                fireDocumentReferenceQuestionNow.update(SplashScreen.KEY_EXIT_CHALLENGE, true)
                finish()
            }
            R.id.image_add_friend -> {
                // When the counter is a multiple of COUNT_ADD_FRIEND_FROM_CHALLENGE,
                // DialogPlusDegree is shown instead. After a rewarded ad completes,
                // onCompleteShowRewardedAd raises the counter and calls back here, so the request
                // goes out unless that constant is 1.
                if (countAddFriendFromChallenge % SplashScreen.COUNT_ADD_FRIEND_FROM_CHALLENGE == 0)
                    DialogPlusDegree.getDialog(getString(R.string.whatch_add_to_request)).show(supportFragmentManager, null)
                else
                    SendRequestToUser(
                        challengeOwnerDevice, challengeData, this,
                        object : OnCompleteSendRequestToUser {
                            override fun onCompleteListener(isSuccessful: Boolean) {
                                // Hides the add-friend button in the end dialog after a successful
                                // request; this needs that dialog's view to still exist.
                                if (isSuccessful) dialogEndChallenge.view!!.findViewById<View>(R.id.image_add_friend)
                                    .visibility =
                                    View.GONE
                            }
                        }
                    ).sendRequest()
            }
        }
    }

    /**
     * Releases all five Firestore registrations along with the timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        // The question's delayed start may still run after this; with no timer it starts none.
        timer = null
        documentMessageRegistration?.remove()
        degreesAndQuestionNumberDocumentListenerRegistration?.remove()
        questionNowDocumentListenerRegistration?.remove()
        exitChallengeDocumentListenerRegistration?.remove()
        documentStartPlayRegistration?.remove()
    }

    /**
     * This player's score field, named from its own uid; each device writes only this field.
     */
    private val PATH_KEY_CHALLENGE_ONE_DEGREE: String
        get() = "degree_" + challengeOwnerDevice.uid

    private val PATH_KEY_CHALLENGE_TWO_DEGREE: String
        get() = "degree_" + challengeData.uid

    /**
     * Dismisses any earlier wait dialog first, so each call leaves exactly one wait with a fresh
     * 15000 ms.
     */
    private fun showDialogWait() {
        dialogWait?.dismiss()
        dialogWait = DialogWait.getDialog(false, this, 15000L, null)
        dialogWait!!.show(supportFragmentManager, null)
    }

    /**
     * Raising the counter before re-dispatching the click moves it off the multiple that triggered
     * the dialog, so onClickButton now sends the request.
     */
    override fun onCompleteShowRewardedAd() {
        sharedPreferencesEditor.putInt(
            SplashScreen.KEY_COUNT_Add_friend_from_challenge_PLAY,
            countAddFriendFromChallenge + 1
        ).apply()

        onClickButton(dialogEndChallenge.view!!.findViewById<View>(R.id.image_add_friend))
    }

    private val fireDocumentReferenceQuestionNow: DocumentReference
        get() = fireCollectionReferenceQuestionNow.document("question")

    /**
     * The id comes from SplashScreen.sortId over both uids, and each device passes the opponent's
     * uid first. Both players reach one document only when sortId gives the same id in either
     * order.
     */
    private val fireDocumentReferenceChallenge: DocumentReference
        get() = fireStore.collection("challengeUser")
            .document(
                SplashScreen.sortId(
                    challengeData.uid,
                    challengeOwnerDevice.uid
                )
            )

    /**
     * Holds the single document named question; the listener's limit 1 on this collection sees
     * that document.
     */
    private val fireCollectionReferenceQuestionNow: CollectionReference
        get() = fireDocumentReferenceChallenge.collection("question")

    /**
     * Each read creates a new editor, so a change must be committed in the same expression that
     * made it.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor get() = sharedPref.edit()

    /**
     * Starts at 1 when nothing is stored, which is not a multiple of any constant above 1.
     */
    private val countAddFriendFromChallenge: Int
        get() = sharedPref.getInt(
            SplashScreen.KEY_COUNT_Add_friend_from_challenge_PLAY,
            1
        )

    private val fireCollectionReferenceAddMeFriend: CollectionReference
        get() = fireStore.collection("userFriends")

    /**
     * This player's friends, under userFriends/<own uid>/hisFriends.
     */
    private val fireCollectionReferenceMyFriends: CollectionReference
        get() = fireStore.collection("userFriends")
            .document(fireAuth.uid.toString()).collection("hisFriends")

    override fun onMessageSend(text: String) {
    }

}
