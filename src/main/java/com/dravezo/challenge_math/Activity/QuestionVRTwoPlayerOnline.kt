/*
 * Runs a timed math match against an opponent whose answers are generated locally. Each round puts
 * a question on four shuffled buttons, starts a 16-second countdown and schedules the opponent's
 * answer after a random delay. Whichever answer comes first, the player's tap or the opponent's
 * synthesized button, goes through onClick. onClick scores it and calls
 * setQuestionOrTestEndChallenge, which waits for a connection, reports the answer and then ends
 * the match or builds the next question. The shared flag isContinue lets onStop, the timeout and
 * the wait dialog stop pending rounds.
 */
package com.dravezo.challenge_math.Activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.airbnb.lottie.LottieAnimationView
import com.dravezo.anasmugally.MyAds
import com.dravezo.challenge_math.DialogsFragment.DialogAfterChallengeEndTimeNoResponseOnline
import com.dravezo.challenge_math.DialogsFragment.DialogEndChallengeOnlineCurrent
import com.dravezo.challenge_math.DialogsFragment.DialogEndChallengeOnlineWorn
import com.dravezo.challenge_math.DialogsFragment.DialogExitFromChallenge
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.dravezo.challenge_math.DialogsFragment.DialogTimeOutOnline
import com.dravezo.challenge_math.DialogsFragment.DialogWait
import com.dravezo.challenge_math.Encapsulation.Question
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.MyInterface.OnTimeWaitEndListener
import com.dravezo.challenge_math.R

import kotlin.math.abs
import kotlin.random.Random

class QuestionVRTwoPlayerOnline : QuestionActivity(), View.OnClickListener, OnTimeWaitEndListener, OnButtonDialogClick {
    /**
     * Score of the device owner; degreeChallengeTwo is the opponent's score. Each answer moves one
     * of them by +1 or -1.
     */
    internal var degreeChallengeOne = 0
    internal var degreeChallengeTwo = 0
    internal var arrayButton: ArrayList<Button>? = null
    internal var dialogWait: DialogWait? = null
    internal var difficult = 1
    private var countDegreeIfCurrent: Float = 0F
    /**
     * Passed as the non-null "from" key to the wait dialog, so onTimeWaitEnd can tell a
     * friend-request wait from a round wait, which passes null.
     */
    private var KEY_WAIT_FROM_REQUEST_FRIEND = 0
    internal val SPACE_BETWEEN_ADS = 2
    private lateinit var challengeData: UserThisApp
    private lateinit var challengeOwnerDevice: UserThisApp
    private lateinit var arrayThisLevelQuestion: ArrayList<Question>
    private lateinit var dialogEndChallenge: DialogFragment
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable
    var startRoundRunnable: Runnable? = null
    private var arrayRandomQuestion: ArrayList<Int>? = null
    private var timeOut: Long = 0
    private var timer: CountDownTimer? = null

    /**
     * Ratio of numberQuestion to COUNT_QUESTION_IN_EVRY_LEVEL, both from QuestionActivity. It
     * raises the opponent's delay range as it grows.
     */
    private val plusAvrg :Float get() = (numberQuestion.toFloat()) / COUNT_QUESTION_IN_EVRY_LEVEL.toFloat()

    /**
     * The opponent's delay is drawn from [startTime, unitTime) ms. For example, with difficult 1
     * and plusAvrg 0 this gives 600 to 3000 ms; with difficult 2 it gives 1200 to 4000 ms.
     */
    private val startTime get() = ((difficult + plusAvrg) * 600).toInt()
    private val unitTime get() = ((difficult + plusAvrg) * 2000f + (if (difficult==1)1000 else 0)).toLong()


    private fun getCountPlayVirtualPlay(): Int {
        return sharedPreferences.getInt(SplashScreen.KEY_COUNT_PLAY_VIRSUAL, 1)
    }


    private val sharedPreferences by lazy {
        getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }
    /**
     * Each read returns a new editor, so a put must be committed on the same expression.
     */
    private val sharedPreferencesEditor get() = sharedPreferences.edit()
    val degreeForApp: Float get() = sharedPreferences.getFloat("degree", SplashScreen.DEFAULT_DEGREE_FOR_APP)

    /**
     * The order of steps matters. getExtra must run before the degree loop and
     * putDetailsForChallenge, which read difficult and both users. The buttons must be inflated
     * before setEnabledButton. The timer must be created before any round starts it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyAds.getAds(this)
        createHandlerAndRunnable()
        setContentView(R.layout.activity_question_two_player_online)
        MyAds.getAds(this).loadInterstitialAd()


        SplashScreen.changeDecor(window)
        showDialogWait()
        findViewById<LottieAnimationView>(R.id.lot_time_out).speed = .7f
        getExtra()
        // Adds the constant once per level from difficult up to 4. Difficult 1 adds it four times,
        // difficult 4 adds it once, and a value above 4 adds nothing.
        for (i in 4 downTo difficult) {
            countDegreeIfCurrent += SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP
        }
        arrayButton = ArrayList()
        SplashScreen.inflateButton(this, arrayButton!!, findViewById<LinearLayout>(R.id.layout_button_answer_two_player_online))
        setEnabledButton(false)
        putDetailsForChallenge()
        arrayThisLevelQuestion = ArrayList()
        createTimer()

        setQuestionOrTestEndChallenge()

    }

    internal var answer: String = ""
    internal var answerByI =true
    private var typeAnswer: Boolean = true
    private fun createHandlerAndRunnable() {



        handler = Handler()
        runnable = Runnable {
            tryRunCodeWhenBackInternet {
                this@QuestionVRTwoPlayerOnline.runOnUiThread {

                    // the opponent answers with arrayAnswer[getOp() + random], arrayAnswer[0] being the correct answer
                    val findBadIndex: (Int) -> Int = {
                        var myValueIndex = it + Random.nextInt(difficult)
                        if (myValueIndex < 0) myValueIndex = 0
                        myValueIndex
                    }
                    // The index is getOp() plus 0 to difficult-1, clamped at 0. For example, at
                    // difficult 4, getOp -2 plus a roll of 3 gives index 1, a wrong answer; getOp
                    // -1 plus a roll of 0 gives 0, the correct one.
                    val valueResult = arrayAnswer[findBadIndex(getOp())]

                    val isEmptyArrayResult = arrayButton!!.all { it.text != valueResult }

                    // If no button shows the chosen value, the opponent does not answer this
                    // round, and only the player or the timer can end it.
                    if (isEmptyArrayResult) return@runOnUiThread

                    // Marks the next onClick as the opponent's, so the score goes to
                    // degreeChallengeTwo.
                    answerByI=false
                    onClick(Button(this@QuestionVRTwoPlayerOnline).apply { text = valueResult })
                }
            }
        }



        // Posted 1.5 s after a question is shown. The buttons stay disabled until then, so the
        // player cannot answer before the timer and the opponent are armed.
        startRoundRunnable = Runnable {

            findViewById<LottieAnimationView>(R.id.lot_time_out).playAnimation()
            timer?.start()
            handler.postDelayed(runnable, Random.nextInt(startTime, unitTime.toInt()).toLong())
            setEnabledButton(true)
        }
    }

    internal lateinit var arrayAnswer:ArrayList<String>
    internal fun getOp(): Int {
        return when(difficult) {
            // Difficult 1 gives 1 only when the roll in 1..11 is 6, so about 1 time in 11. Higher
            // levels return negative offsets, which push the opponent's index toward 0.
            1 -> if (Random.nextInt(1, 12) % 6 == 0) 1 else 0
            2 -> if (Random.nextBoolean()) -1 else 0
            3 -> if ( (Random.nextInt(1, 11) % 3 == 0 || Random.nextBoolean())) -2 else -1
            else -> if (Random.nextBoolean()) -1 else -2
        }
    }

    override fun onStop() {



        // Leaving the screen ends the match. The pending callbacks are removed, the timer is
        // dropped, and isContinue is cleared so that waiting network threads exit without running
        // their code.
        handler.removeCallbacks(runnable)
        handler.removeCallbacks(startRoundRunnable)
        isContinue =false
        timer?.cancel()
        timer = null
        finish()
        super.onStop()
    }


    /**
     * key: "extraCountry"
     * reads the opponent, the timestamp and the difficult of the challenge from the intent.
     */
    private fun getExtra() {
        // A missing timestamp becomes "0". A non-numeric difficulty string makes toInt throw.
        timestampPrimary = intent.getLongExtra(SplashScreen.EXTRA_TIME_STAMP, 0).toString()
        challengeData = intent.getSerializableExtra("extraCountry") as UserThisApp

        challengeOwnerDevice = SplashScreen.getUser(this)

        val extraD = intent.getStringExtra("difficult_challenge_online")
        difficult = extraD!!.toInt()
    }


    private fun setQuestionOrTestEndChallenge() {

        // Runs after a random delay under 1 s. The wait dialog shown by onClick covers this gap.
        handler.postDelayed(object:Runnable{
            override fun run() {
                tryRunCodeWhenBackInternet {
                    val codeRun =Runnable{
                        showWhoAnswer()
                        dialogWait!!.dismiss()
                        // Resets ownership of the next answer to the player, because the
                        // opponent's runnable sets it to false before calling onClick.
                        answerByI=true
                        setDegreeChallenge()
                        // The match ends once one side leads by 7 or more. For example, a score of
                        // 8 to 1 ends it, but 7 to 1 does not.
                        if (abs(degreeChallengeOne - degreeChallengeTwo) > 6) {
                            endChallenge()

                            MyAds.getAds(this@QuestionVRTwoPlayerOnline)
                                .showInterstitialAd(this@QuestionVRTwoPlayerOnline.javaClass.name, SPACE_BETWEEN_ADS)

                        } else {


                            // Only the last entry of arrayThisLevelQuestion is read. onClick
                            // compares the answer with its a4.
                            arrayThisLevelQuestion.add(getMathQuestion())
                            val question = arrayThisLevelQuestion[arrayThisLevelQuestion.size - 1]
                            addAnswerToArrayList(question)
                            putQuestionAndAnswer(question)
                            MyAds.getAds(this@QuestionVRTwoPlayerOnline).loadInterstitialAd()
                        }
                    }
                    this@QuestionVRTwoPlayerOnline.runOnUiThread(codeRun)
                }
            }

        } ,Random.nextInt(1000).toLong())

    }
    internal fun addAnswerToArrayList(question: Question){
        // Stores the answers in reverse, so index 0 is a4, the correct answer, and higher indices
        // are wrong ones. The opponent's index picks from this order.
        arrayAnswer= ArrayList()
        arrayAnswer.add(question.a4)
        arrayAnswer.add(question.a3)
        arrayAnswer.add(question.a2)
        arrayAnswer.add(question.a1)

    }


    internal var isContinue=true
    internal fun showWhoAnswer() {

        // On the first round no answer exists yet, so no message is shown.
        if(answer.isNotEmpty()){
            val answerType=if(typeAnswer)getString(R.string.correct_answer)else getString(R.string.wrong_answer)
            SplashScreen.showMessage(this,"${getString(R.string.answer_by)} : { $answer } ${ if(answerByI)getString(R.string.you)else challengeData.name} $answerType")

        }

    }


    /**
     * Retries random picks until it finds an index not yet in arrayRandom, then records it. Four
     * calls with size 4 give a permutation of 0..3. A fifth call on the same list would never
     * return.
     */
    private fun getRandomNumber(arrayRandom: ArrayList<Int>, size: Int): Int {
        var number: Int
        do {
            number = Random.nextInt(size)
        } while (arrayRandom.contains(number))
        arrayRandom.add(number)
        return number
    }


    internal fun setDegreeChallenge() {
        findViewById<TextView>(R.id.degree_owner_device).text = degreeChallengeOne.toString()
        findViewById<TextView>(R.id.degree_challenge_online).text = degreeChallengeTwo.toString()

    }


    internal fun endChallenge() {
        // A tie counts as a loss. Only a win calls plusYourDegreeAndReturn, which writes the
        // reward to preferences.
        dialogEndChallenge = if (degreeChallengeOne > degreeChallengeTwo) {
            DialogEndChallengeOnlineCurrent.getDialog(
                challengeOwnerDevice, challengeData, plusYourDegreeAndReturn(),
                degreeChallengeOne, degreeChallengeTwo, false, countDegreeIfCurrent
            )
        } else {
            DialogEndChallengeOnlineWorn.getDialog(
                challengeData, challengeOwnerDevice, degreeForApp,
                degreeChallengeOne, degreeChallengeTwo, false
            )
        }
        // dialogEndChallenge is kept so the add-friend branch of onClickButton can reach its view.
        dialogEndChallenge.show(supportFragmentManager, null)
    }


    internal fun putQuestionAndAnswer(question: Question?) {
        val arrayRandom = ArrayList<Int>()

        findViewById<TextView>(R.id.text_show_question_tow_player_online).text = question!!.q
        arrayButton!![getRandomNumber(arrayRandom, 4)].text = question.a1
        arrayButton!![getRandomNumber(arrayRandom, 4)].text = question.a2
        arrayButton!![getRandomNumber(arrayRandom, 4)].text = question.a3
        arrayButton!![getRandomNumber(arrayRandom, 4)].text = question.a4
        // After 1.5 s startRoundRunnable starts the timer, schedules the opponent and enables the buttons.
        handler.postDelayed(startRoundRunnable, 1500)

    }

    private fun putDetailsForChallenge() {
        SplashScreen.changeImageChallenge(this, findViewById<ImageView>(R.id.image_owner_device), challengeOwnerDevice.image!!.toInt())
        SplashScreen.changeImageChallenge(this, findViewById<ImageView>(R.id.image_challenge_online), challengeData.image!!.toInt())
        findViewById<TextView>(R.id.name_challenge_online).text = challengeData.name

        setDegreeChallenge()
    }


    private var timestampPrimary = ""


    override fun onClick(v: View?) {

        // Handles both the player's tap and the opponent's synthesized button. Removing the
        // runnable stops a pending opponent answer once the player has answered.
        handler.removeCallbacks(runnable)
        stopTimer()


        setEnabledButton(false)
        showDialogWait()
        findViewById<TextView>(R.id.text_show_time_out).text = 15.toString()
        answer =(v as Button).text.toString()
        // The answer is correct only when its text equals a4 of the newest question.
        typeAnswer =answer==arrayThisLevelQuestion[arrayThisLevelQuestion.size - 1].a4


        if (answerByI) {
            degreeChallengeOne = if (typeAnswer) degreeChallengeOne+1 else degreeChallengeOne-1
        } else {
            degreeChallengeTwo = if (typeAnswer) degreeChallengeTwo+1 else degreeChallengeTwo-1
        }

        setQuestionOrTestEndChallenge()
    }

    private fun stopTimer() {
        findViewById<LottieAnimationView>(R.id.lot_time_out).playAnimation()
        findViewById<LottieAnimationView>(R.id.lot_time_out).pauseAnimation()

        findViewById<TextView>(R.id.text_show_time_out).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.text_show_time_out).text = "15"
        timer?.cancel()
    }

    private fun setEnabledButton(enabled: Boolean) {
        arrayButton!!.forEach { it.isEnabled = enabled }
    }

    /**
     * commit writes synchronously, so the returned degreeForApp already includes the reward.
     */
    private fun plusYourDegreeAndReturn(plus: Float = SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP + countDegreeIfCurrent): Float {
        sharedPreferencesEditor.putFloat("degree", degreeForApp + plus).commit()
        return degreeForApp
    }


    private fun createTimer() {
        // Lasts 16 s and ticks every second. Each tick shows the whole seconds left minus one; for
        // example, 15500 ms left shows 14. The text turns red at 3.
        timer = object : CountDownTimer(16000, 1000) {
            override fun onFinish() {
                // If isContinue is false, the match has already been stopped and the timeout
                // dialog is not shown.
                if (isContinue) {
                    setEnabledButton(false)
                    MyAds.getAds(this@QuestionVRTwoPlayerOnline).showInterstitialAd(this@QuestionVRTwoPlayerOnline::class.java.name, SPACE_BETWEEN_ADS)

                    DialogTimeOutOnline.getDialog(degreeForApp, challengeOwnerDevice).show(
                        supportFragmentManager,
                        null
                    )
                    // Prevents a second timeout dialog and makes pending network threads skip
                    // their code.
                    isContinue = false
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                if (isContinue) {
                    timeOut = (millisUntilFinished / 1000) - 1
                    SplashScreen.playSound(
                        this@QuestionVRTwoPlayerOnline,
                        R.raw.tick
                    )
                    if (timeOut == 3.toLong()) {
                        findViewById<TextView>(R.id.text_show_time_out).setTextColor(Color.RED)
                    }
                    findViewById<TextView>(R.id.text_show_time_out).text = timeOut.toString()
                }
            }
        }
    }

    internal var dialogExitIsHiding = true

    override fun onBackPressed() {

        // super is never called, so back only opens the exit dialog. The flag keeps it from
        // stacking until the dialog's btn_cancel (sent on every dismiss) resets it.
        if (dialogExitIsHiding) {
            dialogExitIsHiding = false
            DialogExitFromChallenge.getDialog()
                .show(supportFragmentManager, null)
        }
    }

    override fun onClickButton(v: View?) {
        when (v?.id) {
            // These dialog buttons all close the activity.
            R.id.btn_exit, R.id.btn_try_challenge, R.id.btn_exit_challenge -> finish()

            R.id.image_add_friend -> {

                showDialogWait(KEY_WAIT_FROM_REQUEST_FRIEND)
                // Waits up to 3 s after a connection is found, then hides the add-friend image in
                // the end dialog and shows the confirmation message.
                handler.postDelayed({
                    tryRunCodeWhenBackInternet {
                        runOnUiThread {
                            dialogWait!!.dismiss()
                            dialogEndChallenge.view!!.findViewById<ImageView>(R.id.image_add_friend).visibility =
                                View.GONE

                            DialogShowMessage.showMessage(getString(R.string.send_request_frinded))
                                .show(supportFragmentManager, null)
                        }

                    }
                }, Random.nextInt(3000).toLong())

            }
            R.id.btn_cancel -> {
                dialogExitIsHiding = true
            }
        }
    }

    private fun showDialogWait(from: Int?=null) {
        // Only one wait dialog is open at a time. Each new one runs a 10 s limit, and when it
        // expires onTimeWaitEnd is called with the same "from" key.
        dialogWait?.dismiss()
        dialogWait = DialogWait.getDialog(false, this, 1000 * 10.toLong(),from)
        dialogWait!!.show(supportFragmentManager, null)
    }

    private fun isNotFoundInternet(): Boolean {
        return SplashScreen.checkFoundInternet(this).not()
    }

    private fun isFoundInternet(): Boolean {
        return SplashScreen.checkFoundInternet(this)
    }

    /**
     * if did not found Internet wait until found it.
     * @param code is code user need run when found Internet
     */
    internal fun tryRunCodeWhenBackInternet(code: () -> Unit) {
        // Polls once a second on a background thread while there is no connection. If isContinue
        // is still true, it runs the code and then sets isContinue back to true. The code runs off
        // the UI thread, so callers wrap view work in runOnUiThread.
        Thread(Runnable {
            while (isNotFoundInternet() && isContinue) {
                Thread.sleep(1000)
            }
            if (isContinue)
                code()
            isContinue=true
        }).start()
    }


    override fun onTimeWaitEnd(from: Int?) {
        // Stops pending rounds. A null key means a round got no response in time; any other key
        // reports an error. Any exception from showing the dialog is ignored.
        isContinue=false
        try {
            if (from==null){
                DialogAfterChallengeEndTimeNoResponseOnline.getDialog(degreeForApp,challengeData,this).show(supportFragmentManager,null)
            }else{
                DialogShowMessage.showMessage(getString(R.string.error)).show(supportFragmentManager,null)
            }

        } catch (e:Exception){


        }
    }
}
