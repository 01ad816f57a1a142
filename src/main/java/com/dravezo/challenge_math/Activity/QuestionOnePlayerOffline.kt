/*
 * Runs a one-player offline math challenge. A start dialog sets the time and difficulty, and each
 * question then shows four answers at random positions under a countdown. A right answer raises
 * the level score, while a wrong answer or a timeout ends the run. Control moves from the start
 * dialog to setQuestion to onClick, then on to the right-answer, error, end or rescue dialog,
 * whose buttons call setQuestion again or finish. appDegree (saved total), levelDegree (current
 * run) and degreeSize (current step) are shared by all these paths: a lost run keeps half of
 * levelDegree, while cashing out or reaching fifteen keeps all of it.
 */
package com.dravezo.challenge_math.Activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedInterstitialAdListener
import com.dravezo.challenge_math.DialogsFragment.DialogAfterAnswerCurrent
import com.dravezo.challenge_math.DialogsFragment.DialogAfterAnswerError
import com.dravezo.challenge_math.DialogsFragment.DialogEndChallengeOnPlayer
import com.dravezo.challenge_math.DialogsFragment.DialogExitFromChallenge
import com.dravezo.challenge_math.DialogsFragment.DialogNextQuestion
import com.dravezo.challenge_math.DialogsFragment.DialogStartPlayOnPlayerOffline
import com.dravezo.challenge_math.Encapsulation.Question
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.MyInterface.OnStartPlayListener
import com.dravezo.challenge_math.R
import kotlin.random.Random

class QuestionOnePlayerOffline : QuestionActivity(), OnButtonDialogClick,
    OnCompleteShowRewardedInterstitialAdListener, View.OnClickListener {
    /**
     * A right answer ends the run with the end dialog once numberQuestion + 1 equals this count.
     */
    private val COUNT_QUESTION_TO_END = 15
    /**
     * A wrong answer may offer a rescue ad only when the stored play count has reached this value;
     * setCountPlay also refuses to store anything above it, so the count tops out here.
     */
    private val SPACE_BETWEEN_REWARDED_INTERSTITIAL_AD = 3
    /**
     * Main per-question countdown, built in createTimer on each start and restarted by every
     * setQuestion.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Fast ticking timer for the last three seconds, started from the main timer's tick.
     */
    private var countDownTimer3: CountDownTimer? = null
    /**
     * Lazy, because getSharedPreferences needs the activity's context, which is usable only once
     * the activity is attached.
     */
    private val sharedPreferences: SharedPreferences by
        lazy { getSharedPreferences("challenge_app", Context.MODE_PRIVATE) }

    private fun getCountPlay(): Int {
        // Defaults to 3, so a player with no stored count can be offered a rescue on the first
        // wrong answer.
        return sharedPreferences.getInt("count_play_in_level", 3)
    }

    private fun setCountPlay(value: Int) {
        // Values above 3 are dropped, so getCountPlay() + 1 at a count of 3 leaves it at 3.
        if (value <= SPACE_BETWEEN_REWARDED_INTERSTITIAL_AD) {
            sharedPreferencesEditor.putInt("count_play_in_level", value).apply()
            countPlay = value
        }
    }

    /**
     * Each read opens a new editor, so every put is followed by its own apply().
     */
    internal val sharedPreferencesEditor: SharedPreferences.Editor
        get() = sharedPreferences.edit()
    private var countPlay = 3
    /**
     * Stays true until a rescue is taken, which blocks a second rescue in the same level; any loss
     * sets it back to true.
     */
    private var thisLevelNotShowRI = true
    var arrayButton: ArrayList<Button>? = null
    /**
     * Step added to degreeSize on every right answer; 2f until inflateTimeAndDegree sets it from
     * time and difficulty.
     */
    private var summation = 2f
    internal var appDegree = 10f
    private var timeDown: Long = 0
    private var question: Question? = null
    /**
     * Value of the current step; it grows by summation on each right answer and goes back to 0
     * when a level is saved or lost.
     */
    var degreeSize: Float = 0.0f
    /**
     * Score earned in the current level so far, added to appDegree in full or in half depending on
     * how the level ends.
     */
    var levelDegree: Float = 0.0f
    internal val SPACE_BETWEEN_ADS = 4
    private var arrayRandomQuestion: ArrayList<Int?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyAds.getAds(this)
        setContentView(R.layout.activity_question_one_player_offline)
        MyAds.getAds(this).loadInterstitialAd().loadRewardedInterstitialAd()
        // No exit listener on the first start dialog; later starts pass one that finishes the
        // activity.
        showDialog(null)
        inflateButton()
    }

    private fun createTimer() {
        val textTimeOut = findViewById<TextView>(R.id.text_show_time_out)
        textTimeOut.text = java.lang.String.valueOf(timeDown / 1000)
            // The extra 2000 ms offsets the truncation and the -1 below, so the first tick shows
            // the same seconds as timeDown / 1000.
            countDownTimer = object : CountDownTimer(timeDown + 2000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // With timeDown 5000, the first tick comes just under 7000 ms left, giving 6 -
                    // 1 = 5.
                    val secondsLeft = millisUntilFinished / 1000 - 1
                    // Above three seconds the main timer plays one tick per second; at exactly 3
                    // the text turns red and the faster timer takes over the sound.
                    if (secondsLeft > 3) {
                        SplashScreen.playSound(this@QuestionOnePlayerOffline, R.raw.tick)
                    } else if (secondsLeft == 3L) {
                        findViewById<TextView>(R.id.text_show_time_out)
                            .setTextColor(Color.RED)
                        // countDownTimer3 runs 3500 ms with a tick every 300 ms, so roughly twelve
                        // quick ticks cover the last seconds.
                        countDownTimer3!!.start()
                    }
                    val textTimer = findViewById<TextView>(R.id.text_show_time_out)
                    textTimer.text = java.lang.String.valueOf(secondsLeft)

                }

                // A timeout is handled like endPlay (reset number, bump play count, re-allow
                // rescue, error dialog, interstitial), but no rescue ad is offered.
                override fun onFinish() {
                    numberQuestion = -1
                    try {
                        setCountPlay(getCountPlay() + 1)
                        thisLevelNotShowRI = true
                        val textTimer = findViewById<TextView>(R.id.text_show_time_out)
                        textTimer.text = ""
                        showDialogAfterAnswerError(getString(R.string.time_out))
                        MyAds.getAds(this@QuestionOnePlayerOffline)
                            .showInterstitialAd(
                                this@QuestionOnePlayerOffline::class.java.name,
                                SPACE_BETWEEN_ADS
                            )
                    } catch (e: Exception) {
                        // If the UI steps throw, half the level score is still saved before
                        // closing.
                        saveHalfDegree()
                        finish()
                    }

                }
            }

            countDownTimer3 = object : CountDownTimer(3500, 300) {
                override fun onTick(millisUntilFinished: Long) {
                    SplashScreen.playSound(this@QuestionOnePlayerOffline, R.raw.tick)
                }

                override fun onFinish() {

                }
            }
        }

    private fun saveHalfDegree() {
        // Example: appDegree 10 and levelDegree 3 give 11.5, which is written under the degree
        // key.
        appDegree += levelDegree /2
        sharedPreferencesEditor.putFloat("degree", appDegree).apply()
    }

    private fun inflateTimeAndDegree(time: Int, difficult: Int) {
        val imageOut = findViewById<LottieAnimationView>(R.id.lot_time_out)
        // Time choice 1, 2 or anything else gives speed 1.8, 1 or 0.7, so a shorter countdown
        // plays the animation faster.
        val speed = when (time) {
            1 -> 1.8f
            2 -> 1f
            else -> .7f
        }
        imageOut.speed = speed
        // Harder settings give smaller steps: time 1 with difficulty 1 sums to 2 and gives 0.5,
        // while any sum of 6 or more gives 0.1.
        summation = when (time + difficult) {
            2 -> .5f
            3 -> .4f
            4 -> .3f
            5 -> .2f
            else -> .1f
        }
        // Time choice n gives n × 5 seconds per question, for example 2 gives 10000 ms.
        timeDown = (time * 5000).toLong()
        // The saved total is reloaded on every start, so saves made earlier in this session are
        // picked up.
        appDegree = sharedPreferences.getFloat("degree", SplashScreen.DEFAULT_DEGREE_FOR_APP)
        putDegrees()
    }

    internal fun putDegrees() {
        val textDegree = findViewById<TextView>(R.id.text_degree)
        // The first text shows the total with the current level added; the second shows the level
        // score alone.
        textDegree.text = SplashScreen.cutDegree(appDegree + levelDegree)
        val textDegreePlus = findViewById<TextView>(R.id.text_degree_plus)
        textDegreePlus.text = SplashScreen.cutDegree(levelDegree)

    }

    private fun showDialog(onButtonExit: OnButtonDialogClick?) {
        // The start callback must run inflateTimeAndDegree before createTimer, since the timer
        // length comes from timeDown. The summation passed here is the previous level's, or 2f on
        // the first start.
        val dialog = DialogStartPlayOnPlayerOffline.getDialog(
            object : OnStartPlayListener {
                override fun onStartPlay(time: Int, difficult: Int) {
                    deficualteQuestion = difficult
                    inflateTimeAndDegree(time, difficult)
                    createTimer()
                    arrayRandomQuestion = ArrayList<Int?>()
                    tryPlay()
                    setQuestion()
                }
            }, onButtonExit,
            summation, getCountOpenAct() >= 4
        )

        dialog.show(supportFragmentManager, null)
    }

    fun setQuestion() {
        // Clears the red warning colour left from the last three seconds of the previous question.
        findViewById<TextView>(R.id.text_show_time_out)
            .setTextColor(Color.WHITE)

        arrayButton!!.forEach { elementView -> elementView.isEnabled = true }
        val imageOut = findViewById<LottieAnimationView>(R.id.lot_time_out)
        imageOut.playAnimation()
        // Restarting the same CountDownTimer object begins a fresh full countdown.
        countDownTimer!!.start()

        val arrayRandom = ArrayList<Any?>()
        question = getMathQuestion()

        val textQuestion = findViewById<TextView>(R.id.text_show_question)
        // Operators are swapped only for display; the q string that is compared elsewhere stays
        // unchanged.
        textQuestion.text = question!!.q.replace("/", "÷").replace("*", "x")

        // Each answer goes to an index drawn by getRandomNumber with this question's list; a4 is
        // the one onClick treats as right, so its button position varies.
        arrayButton!![getRandomNumber(arrayRandom, 0, 4) as Int].text = question!!.a1
        arrayButton!![getRandomNumber(arrayRandom, 0, 4) as Int].text = question!!.a2
        arrayButton!![getRandomNumber(arrayRandom, 0, 4) as Int].text = question!!.a3
        arrayButton!![getRandomNumber(arrayRandom, 0, 4) as Int].text = question!!.a4
        changeEnableAnswerButtons(true)
    }

    private fun inflateButton() {
        arrayButton = ArrayList()
        // Four buttons with weight 1 and zero height share the answer area evenly; the margins are
        // in pixels.
        for (i in 0..3) {
            val button = layoutInflater.inflate(R.layout.view_button, null) as Button
            button.setOnClickListener(this)
            arrayButton!!.add(button)
            val params: LinearLayout.LayoutParams = LinearLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            params.weight = 1f
            params.setMargins(20, 10, 20, 10)
            findViewById<LinearLayout>(R.id.layout_button_answer)
                .addView(button, params)
        }
    }

    private var dialogExitIsHiding = true
    override fun onBackPressed() {
        // Keeps a second exit dialog from stacking. The flag is reset by the dialog's btn_cancel
        // (sent on every dismiss). The back press is never passed on, so it never closes the
        // activity directly.
        if (dialogExitIsHiding) {
            dialogExitIsHiding = false
            DialogExitFromChallenge.getDialog().show(supportFragmentManager, null)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View) {
        if (v is Button) {
            // Buttons are disabled and both timers cancelled first, so a second tap or a timeout
            // cannot act on the same question.
            changeEnableAnswerButtons(false)
            findViewById<TextView>(R.id.text_show_time_out)
                .setTextColor(Color.parseColor("#E1DBDB"))
            findViewById<LottieAnimationView>(R.id.lot_time_out).pauseAnimation()
            countDownTimer!!.cancel()
            countDownTimer3!!.cancel()
            if (v.getText() == question!!.a4) {
                // With summation 0.5, three right answers make degreeSize 0.5, 1, 1.5 and
                // levelDegree 0.5, 1.5, 3.0.
                degreeSize += summation
                levelDegree += degreeSize
                // Below fifteen, the right-answer dialog offers the next question or cashing out.
                if (numberQuestion + 1 < COUNT_QUESTION_TO_END) showDialogAfterAnswerOk()
                putDegrees()
                // The fifteenth right answer ends the challenge, and the end dialog saves the whole
                // level score.
                if (numberQuestion + 1 == COUNT_QUESTION_TO_END) showDialogEndChallenge()
            } else {
                // A rescue is tried only if none was taken this level and the count is at least 3.
                // When the ad helper returns true, the run waits for onCompleteShowRIAd instead of
                // ending here.
                if (thisLevelNotShowRI && getCountPlay() >= SPACE_BETWEEN_REWARDED_INTERSTITIAL_AD) {
                    if ((MyAds.getAds(this)
                            .showRewardedInterstitialAdIfIsFree(
                                getString(R.string.wrong_answer),
                                getString(R.string.you_can_get_new)
                            ))
                    )
                        return
                }
                endPlay()
            }

        } else {//help
            if (v === findViewById<RelativeLayout>(R.id.lay_help_delete_two_answer)) {
                findViewById<ImageView>(R.id.image_delete_two_answer).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.lot_delete_two_answer)
                    .visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.lot_delete_two_answer)
                    .playAnimation()
                // The listener is removed right after use, so each help works once until tryPlay
                // re-attaches it.
                helpDeleteTwoAnswer()
                findViewById<RelativeLayout>(R.id.lay_help_delete_two_answer)
                    .setOnClickListener(null)
            } else {
                findViewById<ImageView>(R.id.image_swap_answer).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.lot_swap_answer)
                    .visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.lot_swap_answer)
                    .playAnimation()
                // The swap steps numberQuestion back by one and stops both timers before
                // setQuestion loads a fresh question and restarts the countdown.
                numberQuestion -= 1
                countDownTimer!!.cancel()
                countDownTimer3!!.cancel()
                setQuestion()
                findViewById<RelativeLayout>(R.id.lay_help_swap_answer)
                    .setOnClickListener(null)
            }
        }
    }

    private fun changeEnableAnswerButtons(enabled: Boolean) {
        // Called on the UI thread, so the enabled state changes before this method returns.
        Runnable {
            arrayButton!!.forEach { button ->
                this@QuestionOnePlayerOffline.runOnUiThread(
                    java.lang.Runnable {
                        button.isEnabled = enabled
                    }
                )
            }

        }.run()
    }

    @SuppressLint("SetTextI18n")
    private fun endPlay() {
        // Setting -1 makes numberQuestion + 1 zero again for the next run.
        numberQuestion = -1
        setCountPlay(getCountPlay() + 1)
        thisLevelNotShowRI = true
        MyAds.getAds(this).showInterstitialAd(
            this::class.java.name,
            SPACE_BETWEEN_ADS
        )
        showDialogAfterAnswerError(getString(R.string.wrong_answer))
    }

    private fun showDialogEndChallenge() {
        // The full level score is added here, unlike a loss, which keeps only half.
        appDegree += levelDegree
        sharedPreferencesEditor.putFloat("degree", appDegree)
            .apply()
        DialogEndChallengeOnPlayer.getDialog(object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                // Replay clears the level score and restores both helps before the first question.
                numberQuestion = -1
                degreeSize = 0f
                levelDegree = 0f
                putDegrees()
                tryPlay()
                setQuestion()
            }
        }, object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                finish()
            }
        }, levelDegree, appDegree
        ).show(supportFragmentManager, null)
        MyAds.getAds(this)
            .showInterstitialAd(
                this::class.java.name,
                SPACE_BETWEEN_ADS
            )
    }

    /**
     * Picks random buttons until two enabled wrong ones are disabled; it needs at least two
     * enabled buttons whose text differs from a4.
     */
    private fun helpDeleteTwoAnswer() {
        var i = 0
        while (i < 2) {
            val button = arrayButton!![Random.nextInt(4)]
            if (button.isEnabled && button.text != question!!.a4) {
                button.isEnabled = false
                i++
            }
        }
    }


    /**
     * typeWorn is shown as the reason, along with the right answer a4 and the level score as it
     * was before the reset below.
     */
    private fun showDialogAfterAnswerError(typeWorn: String) {
        val dialog = DialogAfterAnswerError.getDialog(object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                tryPlay()
                // Retry empties the per-level question list and brings back both helps.
                arrayRandomQuestion!!.clear()
                setQuestion()
            }
        }, object : OnButtonDialogClick {
            override fun onClickButton(view: View?) {
                finish()
            }
        }, question!!.a4, typeWorn, levelDegree
        )


        dialog.show(supportFragmentManager, "")
        // The dialog has already received levelDegree; half of it is saved before the level values
        // are cleared, and the order matters because zeroing first would save nothing.
        saveHalfDegree()
        degreeSize = 0f
        levelDegree = 0f
        putDegrees()
    }

    private fun showDialogAfterAnswerOk() {
        // The dialog gets the level score, the total with it, the next step value and the count of
        // answered questions.
        DialogAfterAnswerCurrent.getDialog(object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                setQuestion()
            }
        }, object : OnButtonDialogClick {
            // Cash out saves the full level score, resets it and reopens the start dialog, whose
            // exit closes the activity.
            override fun onClickButton(v: View?) {
                MyAds.getAds(this@QuestionOnePlayerOffline)
                    .showInterstitialAd(
                        this@QuestionOnePlayerOffline::class.java.name,
                        SPACE_BETWEEN_ADS
                    )
                tryPlay()
                numberQuestion = -1
                appDegree += levelDegree
                sharedPreferencesEditor.putFloat("degree", appDegree)
                    .apply()
                degreeSize = 0f
                levelDegree = 0f
                putDegrees()
                showDialog(object : OnButtonDialogClick {
                    override fun onClickButton(view: View?) {
                        finish()
                    }

                })
            }
        }, levelDegree, appDegree + levelDegree, degreeSize + summation, numberQuestion + 1
        )
            .show(supportFragmentManager,   null)
    }

    /**
     * Returns both helps to their unused look and re-attaches this activity as their click
     * listener.
     */
    internal fun tryPlay() {
        findViewById<RelativeLayout>(R.id.lay_help_delete_two_answer)
            .setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.lay_help_swap_answer)
            .setOnClickListener(this)
        findViewById<LottieAnimationView>(R.id.lot_delete_two_answer)
            .visibility = View.GONE
        findViewById<ImageView>(R.id.image_delete_two_answer)
            .visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.lay_help_swap_answer)
            .visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.lay_help_delete_two_answer)
            .visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lot_swap_answer)
            .visibility = View.GONE
        findViewById<ImageView>(R.id.image_swap_answer)
            .visibility = View.VISIBLE
    }


    override fun onClickButton(v: View?) {
        // Cancel keeps playing. Any other button saves half the level score and stops both
        // timers before finishing.
        if (v!!.id == R.id.btn_cancel) {
            dialogExitIsHiding = true
        } else {
            saveHalfDegree()
            countDownTimer!!.cancel()
            countDownTimer3!!.cancel()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A running question timer would otherwise still end the round on the dead screen.
        countDownTimer?.cancel()
        countDownTimer3?.cancel()
    }

    /**
     * A true result opens the next-question dialog; any other result ends the run.
     */
    override fun onCompleteShowRIAd(showAd: Boolean) {
        if (showAd) {
            DialogNextQuestion.getDialog(object : OnButtonDialogClick {
                @SuppressLint("SetTextI18n")
                override fun onClickButton(v: View?) {
                    // A rescue resets the count to 0 and blocks another rescue in the same level.
                    // The failed question is replaced at the same number.
                    numberQuestion -= 1
                    setCountPlay(0)
                    thisLevelNotShowRI = false
                    setQuestion()
                }
            },
                levelDegree,
                appDegree + levelDegree,
                degreeSize + summation
            )
                .show(supportFragmentManager, null)

        } else {
            // endPlay first raises the count (held at 3 if it is already there), then it is set to
            // 2, so one more loss brings it back to 3 and makes a rescue possible again.
            endPlay()
            setCountPlay(2)
        }
    }
}
