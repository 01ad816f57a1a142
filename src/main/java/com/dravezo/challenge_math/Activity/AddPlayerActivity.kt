/*
 * Builds the player list for an offline multiplayer match. On create it reads the user's name and
 * image from the "challenge_app" preferences and seeds the adapter with that user as the first
 * row. It also restores the saved difficulty radio button. The add button opens DialogAddPlayer,
 * whose callback appends a new PlayerOffline row. The start button launches
 * QuestionMultPlayersOffline with the list, but only once it holds more than one player. First-use
 * help overlays are shown until their preference flag is cleared, and they are hidden after any
 * click.
 */
package com.dravezo.challenge_math.Activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Adapter.ChallengePlayerAdapter
import com.dravezo.challenge_math.DialogsFragment.DialogAddPlayer
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.dravezo.challenge_math.DialogsFragment.DialogStartPlayOnPlayerOffline
import com.dravezo.challenge_math.Encapsulation.PlayerOffline
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClickResultValues
import com.dravezo.challenge_math.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.tuann.floatingactionbuttonexpandable.FloatingActionButtonExpandable
import kotlin.random.Random

//specify player must to challenge in playgame offline
class AddPlayerActivity : AppCompatActivity(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {
    private var nameUser = ""
    private var imageUser = 0
    private var viewHelp: View? = null
    /**
     * Read only by getTime, which falls back to "2" when the key has never been stored.
     */
    private val KEY_TIME_PLAY_OFFLINE = "time_play_offline"
    /**
     * These help flags count as true when absent, so help keeps appearing until
     * applySharedPreference writes false.
     */
    private val NEED_SHOW_HELP_ADD_PLAYER = "need_show_help_add_player"
    private val NEED_SHOW_HELP_START_PLAY = "need_show_help_start_play"
    private var layAddPlayerOffline: View? = null
    /**
     * This is lateinit, so it must be assigned before addToRecyclerChallenge reads arrayPlayer;
     * otherwise access throws UninitializedPropertyAccessException.
     */
    private lateinit var challengePlayerAdapter: ChallengePlayerAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        setContentView(R.layout.activity_challenge_must_player)
        val btnStartPlay=findViewById<FloatingActionButton>(R.id.fab_start_play)
        btnStartPlay.setOnClickListener(this)
        val btnAddPlayer= findViewById<FloatingActionButtonExpandable>(R.id.flt_btn_search_user)
        btnAddPlayer.setOnClickListener(this)
        // Must run before the first addToRecyclerChallenge call, so the seeded row uses the stored
        // name and image instead of "" and 0.
        getNameAndImageUser()
        testShowHelpOne()
        challengePlayerAdapter = ChallengePlayerAdapter(this, supportFragmentManager)
        // Both arguments are passed, so the random default image is bypassed and the user occupies
        // index 0.
        addToRecyclerChallenge(imageUser, nameUser)
        findViewById<RecyclerView>(R.id.rec_challenge_player).adapter = challengePlayerAdapter
        val groupDifficult = findViewById<RadioGroup>(R.id.group_rd_difficult)
        // Selects the button whose tag equals the stored difficulty string, which defaults to "3".
        // The listener is attached afterwards so this restore does not trigger onCheckedChanged.
        groupDifficult.findViewWithTag<RadioButton>(getDifficultChallenge()).isChecked = true
        groupDifficult.setOnCheckedChangeListener(this)
    }

    private fun getTime(): String? {
        val sharedPref = getSharedPreferences()
        return sharedPref.getString(KEY_TIME_PLAY_OFFLINE, "2")
    }

    private fun getKnowTime(): String {
        val strOne = resources.getString(R.string.help1)
        val strTow = resources.getString(R.string.help2)
        val strThree = resources.getString(R.string.help3)
        // The three help strings are joined with newlines; the result is shown when
        // card_select_difficult is clicked.
        return strOne + "\n" + strTow + "\n" + strThree
    }

    private fun getSharedPreferences(): SharedPreferences {
        return getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }

    private fun getSharedPreferencesEditor(): SharedPreferences.Editor {
        return getSharedPreferences().edit()
    }


    /** on the first visit of this activity, show the help for adding a player;
     * the flag is read from **SharedPreference**. Returns true if the help is shown
     * */
    private fun testShowHelpOne(): Boolean {
        val sharedPref = getSharedPreferences()
        // The default is true, so the overlay appears on the first visit and on every later visit
        // until the add-player button is pressed.
        if (sharedPref.getBoolean(NEED_SHOW_HELP_ADD_PLAYER, true)) {
            viewHelp = inflateViewHelp()
            viewHelp?.visibility = View.VISIBLE
            setHelp()
            return true
        }
        return false
    }

    private fun setHelp() {
        //show help text for adding a player
        val text = getString(R.string.help_add_player)
        viewHelp!!.findViewById<TextView>(R.id.text_help).text = text

        //align the help image to the start
        val img = viewHelp!!.findViewById<ImageView>(R.id.image_help)
        val layoutParams = img.layoutParams as LinearLayout.LayoutParams
        // The cast requires image_help's parent to be a LinearLayout; the gravity moves the image
        // to the leading edge.
        layoutParams.gravity =
            Gravity.LEFT or Gravity.START // image is inside a LinearLayout
        img.layoutParams = layoutParams
    }

    private fun inflateViewHelp(): View {
        // Inflating with a null root drops the XML root's layout params; the RelativeLayout params
        // below pin the overlay to the bottom and stretch it from start to end.
        val view = layoutInflater.inflate(R.layout.view_help_user_to_uses_my_app, null)
        findViewById<ViewGroup>(R.id.lay_add_player_offline).addView(
            view, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.ALIGN_PARENT_START)
                addRule(RelativeLayout.ALIGN_PARENT_END)
            })
        return view
    }


    /**
     * get name and image user from **SharedPreference**
     */
    private fun getNameAndImageUser() {
        val sharedPref = getSharedPreferences()
        nameUser = sharedPref.getString("name", "")!!
        // The image is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException.
        imageUser = sharedPref.getString("userImage", "0")!!.toInt()
    }


    private fun getDifficultChallenge(): String? {
        return getSharedPreferences().getString(
            DialogStartPlayOnPlayerOffline.KEY_DIFFICULT_CHALLENGE_ONE_PLAYER,
            "3"
        )
    }


    private fun applySharedPreference(key: String) {
        // Writes false asynchronously with apply, which switches that help off for later visits.
        getSharedPreferencesEditor().putBoolean(key, false).apply()
    }

    private fun showDialogAddChallenge() {
        DialogAddPlayer.getDialog(object : OnButtonDialogClickResultValues {
            override fun onClick(nameUser: String?, imageUser: Int) {
                // The dialog result becomes a new row at the end of the list.
                addToRecyclerChallenge(imageUser, nameUser!!)
            }
        }).show(supportFragmentManager, null)
    }

    /**
     * When called without an image, the upper bound is exclusive, so the default image is in
     * 1..72.
     */
    private fun addToRecyclerChallenge(
        image: Int = Random.nextInt(1, 73),
        name: String = ""
    ) {
        // Every new player is created with zero counters and an empty list, whatever its name and
        // image.
        challengePlayerAdapter.arrayPlayer.add(PlayerOffline(image, name, 0, 0, ArrayList(), 0))
        // The new row is always last. For example, with the user plus one added player the size is
        // 2, so position 1 is inserted and then scrolled into view.
        challengePlayerAdapter.notifyItemInserted(challengePlayerAdapter.arrayPlayer.size - 1)
        findViewById<RecyclerView>(R.id.rec_challenge_player).scrollToPosition(challengePlayerAdapter.arrayPlayer.size - 1)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fab_start_play -> {
                // The start-play help flag is cleared on every press, even when the start is
                // refused.
                applySharedPreference(NEED_SHOW_HELP_START_PLAY)
                // The list must have at least two entries; since the user is seeded at index 0, at
                // least one other player is needed.
                if (challengePlayerAdapter.arrayPlayer.size > 1) {
                    startActivity(
                        Intent(this, QuestionMultPlayersOffline::class.java)
                            .putExtra(
                                "extra_challenges_or_friend",
                                challengePlayerAdapter.arrayPlayer
                            )
                    )
                } else DialogShowMessage.showMessage(getString(R.string.count_size_plyaer))
                    .show(
                        supportFragmentManager, null
                    )

            }
            R.id.flt_btn_search_user -> {
                applySharedPreference(NEED_SHOW_HELP_ADD_PLAYER)
                showDialogAddChallenge()
            }//R.id.flt_btn_search_user

            R.id.card_select_difficult -> {
                DialogShowMessage.showMessage(getKnowTime()).show(
                    supportFragmentManager, null
                )
            }
        }//when
        // Runs after every click, including ids not matched above, so any click dismisses the
        // overlay.
        viewHelp?.visibility = View.GONE
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (group?.id == R.id.group_rd_difficult) {
            val rb = group.findViewById<RadioButton>(checkedId)
            // The checked button's tag is persisted as the difficulty string that onCreate
            // restores.
            getSharedPreferencesEditor().putString(
                DialogStartPlayOnPlayerOffline.KEY_DIFFICULT_CHALLENGE_ONE_PLAYER,
                rb?.tag.toString()
            ).apply()

            // The difficulty help appears only for buttons other than rbd3, and only while the
            // boolean keyed by this class's fully qualified name is false.
            if (rb.id!=R.id.rbd3&&getSharedPreferences().getBoolean(this.javaClass.name, false)
                .not()) {
                DialogShowMessage.showMessage(
                    getString(R.string.help_difficult), this.javaClass.name
                ).show(
                    supportFragmentManager, null
                )
            }
        }
    }
}
