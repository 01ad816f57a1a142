/*
 * Runs an offline pass-and-play math contest in which several players, passed in through the
 * intent, take turns answering the same multiple-choice question each round. Control moves through
 * a chain of dialogs. The start dialog opens a per-player challenge dialog, and that dialog's
 * button shows the question on four shuffled buttons. An answer or help tap then goes to
 * getDialog, which either hands the turn to the next player or closes the round. At each round's
 * end deletePlayerDone eliminates players too far behind the leader; when one player is left the
 * end dialog appears and can restart with everyone, while index, countQuestion,
 * countPlayerRemoving and the player and loser lists carry the state between these steps.
 */
package com.dravezo.challenge_math.Activity

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView


import com.dravezo.anasmugally.MyAds
import com.dravezo.challenge_math.DialogsFragment.DialogBetweenQuestion
import com.dravezo.challenge_math.DialogsFragment.DialogChallenges
import com.dravezo.challenge_math.DialogsFragment.DialogEndChallengeOffline
import com.dravezo.challenge_math.DialogsFragment.DialogExitFromChallenge
import com.dravezo.challenge_math.DialogsFragment.DialogLoserPlayers
import com.dravezo.challenge_math.DialogsFragment.DialogStartPlayMorePlayerOffline
import com.dravezo.challenge_math.DialogsFragment.DialogStartPlayOnPlayerOffline
import com.dravezo.challenge_math.Encapsulation.PlayerOffline
import com.dravezo.challenge_math.Encapsulation.Question
import com.dravezo.challenge_math.Encapsulation.QuestionAndAnswer
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

import kotlin.random.Random

class QuestionMultPlayersOffline : QuestionActivity(), View.OnClickListener, OnButtonDialogClick {
    private val sharedPreferences: SharedPreferences by lazy { getSharedPreferences("challenge_app", MODE_PRIVATE) }
    private val sharedPreferencesEditor: SharedPreferences.Editor get() = sharedPreferences.edit()
    /**
     * Position in arrayPlayers of the player whose turn it is; 0 marks the start of a round.
     */
    private var index = 0
    private var arrayPlayers: ArrayList<PlayerOffline>? = null
    /**
     * Eliminated players in the order they left, later also receiving the last player standing, so
     * its final entry is that player.
     */
    private var arrayLosersPlayer: ArrayList<PlayerOffline>? = null
    /**
     * One label per round, appended when the round's first player is shown, so entry countQuestion
     * is the current round's label.
     */
    private var arrayCountQuestion: ArrayList<String>? = null
    /**
     * Number of players removed by the latest deletePlayerDone call, used to pick them off the end
     * of arrayLosersPlayer.
     */
    private var countPlayerRemoving = 0
    private var countQuestion = 0
    private var arrayButton: ArrayList<Button>? = null
    private var question: Question ? = null
    private val SPACE_BETWEEN_ADS = 1
    /**
     * True while no exit dialog is showing; onBackPressed clears it and the exit dialog's cancel
     * button sets it again.
     */
    private var dialogExitIsHiding = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Difficulty is stored as a string, read with "3" as fallback and parsed into the
        // inherited field.
        deficualteQuestion = sharedPreferences.getString(DialogStartPlayOnPlayerOffline.KEY_DIFFICULT_CHALLENGE_ONE_PLAYER, "3")!!.toInt()
        MyAds.getAds(this).loadInterstitialAd()
        setContentView(R.layout.activity_question_mult_player_offline)
        findViewById<LinearLayout>(R.id.ad_view_container).addView(MyAds.getAds(this).getAdView(findViewById(R.id.ad_view_container)))
        // The extra is cast unchecked to a player list, and the contest then changes this list in
        // place.
        arrayPlayers = intent.getSerializableExtra("extra_challenges_or_friend") as ArrayList<PlayerOffline>
        showStartDialog()
        inflateButton()
        changeImageAndTextChallenge()
        findViewById<ImageView>(R.id.image_delete_two_answer_two_player).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_swap_answer_two_player).setOnClickListener(this)
    }

    private fun changeImageAndTextChallenge() {
        val player: PlayerOffline = arrayPlayers!![index]
        SplashScreen.changeImageChallenge(this, findViewById(R.id.image_player), player.imageUser)
        findViewById<TextView>(R.id.text_name_player).text = player.nameUser
        findViewById<TextView>(R.id.text_degree_player).text = player.degForLevel.toString()
    }

    private fun inflateButton() {
        arrayButton = ArrayList()
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0
        )
        lp.weight = 1f
        lp.setMargins(20, 10, 20, 10)
        // Four buttons, one per answer a1 to a4; the shared layout params give each an equal share
        // of the column height.
        for (i in 0..3) {
            val button = layoutInflater.inflate(R.layout.view_button, null) as Button
            button.setOnClickListener(this)
            arrayButton!!.add(button)
            findViewById<LinearLayout>(R.id.layout_button_answer_two_player).addView(button, lp)
        }
    }

    private fun showStartDialog() {
        DialogStartPlayMorePlayerOffline.getDialog(object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                arrayLosersPlayer = ArrayList()
                arrayCountQuestion = ArrayList()
                showDialogChallenges()
                // Resetting the shared question log after the challenge dialog is shown is still
                // in time, because entries are only added once that dialog's button is tapped.
                PlayerOffline.arrayQuestion = ArrayList()
            }

        }, null, arrayPlayers!!).show(supportFragmentManager, null)
    }

    private fun showDialogChallenges() {
        // Example: in the first round countQuestion is 0, so the label ends in 1 and lands at
        // position 0, which the lookup below then reads.
        if (index == 0) arrayCountQuestion!!.add(getString(R.string.question) + " " + (countQuestion + 1))
        val player: PlayerOffline = arrayPlayers!![index]
        DialogChallenges.getDialog(
            player.imageUser,
            arrayCountQuestion!![countQuestion],
            player.nameUser!!,
            object : OnButtonDialogClick {
                override fun onClickButton(v: View?) {
                    // Help icons take the player's stored visibility before the question appears,
                    // so each player sees only the helps they have not used.
                    setVisHelp()
                    setQuestion()
                    changeImageAndTextChallenge()
                }

            }
        ).show(supportFragmentManager, null)
    }

    private fun setVisHelp() {
        val player: PlayerOffline = arrayPlayers!![index]
        findViewById<ImageView>(R.id.image_swap_answer_two_player).visibility = player.helpSwap
        findViewById<ImageView>(R.id.image_delete_two_answer_two_player).visibility = player.helpHalf
    }

    private fun setQuestion() {
        // Buttons were disabled by the previous answer or by the delete-two help, so each turn
        // starts with all four enabled.
        for (button in arrayButton!!)
            button.isEnabled = true

        // A new question is drawn only for the round's first player; later players in the round
        // keep the same question and button order.
        if (index == 0) {
            MyAds.getAds(this).loadInterstitialAd()
            changeImageAndTextChallenge()
            val player: PlayerOffline = arrayPlayers!![index]
            SplashScreen.changeImageChallenge(this, findViewById(R.id.image_player), player.imageUser)
            findViewById<TextView>(R.id.text_name_player).text = player.nameUser
            findViewById<TextView>(R.id.text_degree_player).text = player.degForLevel.toString()
            question = getMathQuestion()
            // The question is logged with a4, which onClick treats as the correct answer.
            PlayerOffline.arrayQuestion!!.add(QuestionAndAnswer(question!!.q, question!!.a4))
            val arrayRandom = ArrayList<Int>()
            findViewById<TextView>(R.id.text_show_question_tow_player).text = question!!.q
            // Each call yields a distinct slot from 0 to 3, so the four answers land on four
            // different buttons in random order.
            arrayButton!![getRandomNumber(arrayRandom, 4)].text = question!!.a1
            arrayButton!![getRandomNumber(arrayRandom, 4)].text = question!!.a2
            arrayButton!![getRandomNumber(arrayRandom, 4)].text = question!!.a3
            arrayButton!![getRandomNumber(arrayRandom, 4)].text = question!!.a4
        }
    }

    /**
     * Keeps drawing until a value not already in arrayRandom appears, then records it. Fewer than
     * size values must be taken, or the loop never ends; four calls on one fresh list with size 4
     * fill every slot.
     */
    private fun getRandomNumber(arrayRandom: ArrayList<Int>, size: Int): Int {
        var x: Int
        do {
            x = Random.nextInt(size)
        } while (arrayRandom.contains(x))
        arrayRandom.add(x)
        return x
    }

    override fun onClick(v: View?) {
        // Disabling first blocks further taps while the next dialog is pending.
        for (button in arrayButton!!)
            button.isEnabled = false
        val player: PlayerOffline = arrayPlayers!![index]
        if (v is Button) {
            player.arrayAnswer.add(v.text.toString())
            // A correct answer earns 3 points, the unit behind the 9-point gap used in
            // deletePlayerDone.
            if (v.text == question!!.a4)
                player.degForLevel += 3
            getDialog()
        } else if (v!! == findViewById<ImageView>(R.id.image_delete_two_answer_two_player)) {
            findViewById<ImageView>(R.id.image_delete_two_answer_two_player).visibility = View.GONE
            // setVisHelp applies this value as the icon's visibility on the
            // player's later turns.
            arrayPlayers!![index].helpHalf = View.INVISIBLE
            // This help keeps the turn open: buttons are re-enabled so helpDeleteTwoAnswer can
            // choose among them and the player can still answer.
            for (button in arrayButton!!)
                button.isEnabled = true
            helpDeleteTwoAnswer()
        } else {
            // Any other tapped view is the swap icon, which skips the question but scores it as
            // correct and logs the skip text as the answer.
            findViewById<ImageView>(R.id.image_swap_answer_two_player).visibility = View.GONE
            arrayPlayers!![index].helpSwap = View.INVISIBLE
            player.degForLevel += 3
            player.arrayAnswer.add(resources.getString(R.string.skip))
            getDialog()
        }

    }

    /**
     * Its button starts the next round with the first remaining player, since getDialog has
     * already reset index to 0.
     */
    private fun showDialogBetweenQuestion() {
        DialogBetweenQuestion.getDialog(arrayPlayers!!, object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                showDialogChallenges()
            }

        }, arrayCountQuestion!!).show(supportFragmentManager, null)
    }

    /**
     * Picks random buttons until two enabled ones not holding a4 are disabled; with all four
     * enabled and a4 on one, three candidates exist, so the loop ends.
     */
    private fun helpDeleteTwoAnswer() {
        var count = 0
        while (count < 2) {
            val button = arrayButton!![Random.nextInt(4)]
            if (button.isEnabled && button.text != question!!.a4) {
                button.isEnabled = false
                ++count
            }
        }
    }

    private fun getDialog() {
        // If the current player is last in the list the round is over; otherwise the turn passes
        // to the next player.
        if (index + 1 == arrayPlayers!!.size) {
            index = 0
            countQuestion++
            if (deletePlayerDone()) {
                // deletePlayerDone never removes the top scorer, so here exactly one player
                // remains in a non-empty list, and that player is appended last to
                // arrayLosersPlayer.
                if (arrayPlayers!!.size <= 1) {
                    countPlayerRemoving = 0
                    for (p in arrayPlayers!!)
                        arrayLosersPlayer!!.add(p)
                    MyAds.getAds(this).showInterstitialAd(this::class.java.name, SPACE_BETWEEN_ADS)
                    showDialogChallengeOver()
                } else {
                    val removedPlayers = ArrayList<PlayerOffline>()
                    // Takes the latest countPlayerRemoving entries from the end of
                    // arrayLosersPlayer. Example: with 5 losers and 2 removed this round, it adds
                    // positions 3 then 4 and leaves countPlayerRemoving at 0.
                    while (countPlayerRemoving != 0) {
                        removedPlayers.add(arrayLosersPlayer!![arrayLosersPlayer!!.size - countPlayerRemoving])
                        --countPlayerRemoving
                    }
                    showDialogLoserPlayer(removedPlayers)
                }
            } else showDialogBetweenQuestion()
        } else {
            ++index
            showDialogChallenges()
        }
    }

    private fun showDialogChallengeOver() {
        DialogEndChallengeOffline.getDialog(arrayLosersPlayer!!, object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                // At this point arrayLosersPlayer holds every player, earlier losers plus the last
                // one standing, so it becomes the new player list.
                arrayPlayers = arrayLosersPlayer
                for (p in arrayPlayers!!) {
                    // 0 is View.VISIBLE, so both helps become available again, and scores and
                    // answers are cleared as well.
                    p.helpSwap = 0
                    p.helpHalf = 0
                    p.degForLevel = 0
                    p.arrayAnswer = ArrayList()
                }
                arrayLosersPlayer = ArrayList()
                PlayerOffline.arrayQuestion = ArrayList()
                countPlayerRemoving = 0
                countQuestion = 0
                numberQuestion = -1
                index = 0
                showStartDialog()
            }

        }, arrayCountQuestion!!).show(supportFragmentManager, null)
    }

    /**
     * Shows the players just eliminated, then continues to the between-round dialog.
     */
    private fun showDialogLoserPlayer(array: ArrayList<PlayerOffline>) {
        DialogLoserPlayers.getDialog(array, object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                showDialogBetweenQuestion()
            }
        }).show(supportFragmentManager, null)
    }

    override fun onClickButton(v: View?) {
        // Cancel re-arms onBackPressed so a later back press can show the exit dialog again.
        if (v!!.id == R.id.btn_cancel) {
            dialogExitIsHiding = true
        } else finish()
    }

    override fun onBackPressed() {
        // The flag stops a second exit dialog from stacking. Back never closes the screen
        // directly; only a dialog button other than cancel calls finish().
        if (dialogExitIsHiding) {
            dialogExitIsHiding = false
            DialogExitFromChallenge.getDialog().show(supportFragmentManager, null)
        }
    }

    /**
     * Finds the top score, then walks the list backwards so removeAt does not shift players not
     * yet checked. Example: scores 12, 3 and 6 give a threshold of 3, so only the player with 3
     * leaves. With all scores at 0 the threshold is -9 and nobody leaves. Returns whether anyone
     * was removed.
     */
    private fun deletePlayerDone(): Boolean {
        countPlayerRemoving = 0
        var mxDg = 0
        for (p in arrayPlayers!!) {
            if (p.degForLevel > mxDg)
                mxDg = p.degForLevel
        }
        // players 9 or more points behind the leader are eliminated
        mxDg -= 9
        for (i in arrayPlayers!!.size - 1 downTo 0) {
            val player = arrayPlayers!![i]
            if (player.degForLevel <= mxDg) {
                arrayLosersPlayer!!.add(player)
                arrayPlayers!!.removeAt(i)
                ++countPlayerRemoving
            }
        }
        return countPlayerRemoving > 0
    }
}
