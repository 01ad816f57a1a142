/*
 * Lets the player choose a time and a difficulty from two radio groups before a single-player
 * game. Each choice is read from the checked button's tag and saved under its own key in the
 * "challenge_app" preferences. After every change, the two tags are added up and the sum picks a
 * level name and multiplier for the help text. Pressing start hands both tags to the start
 * listener as integers and closes the dialog. In onViewCreated each group's change listener is
 * attached before its saved button is checked, so restoring a choice runs the same
 * save-and-refresh path as a tap.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.MyInterface.OnStartPlayListener
import com.dravezo.challenge_math.R
import com.dravezo.challenge_math.databinding.FragmentDialogStartPlayOnPlayerOfflineBinding

/**
 * Single-player setup dialog: the player picks a time and a difficulty, and each choice is saved
 * to shared preferences and restored next time. Listeners and flags are passed through the
 * constructor by getDialog; a dialog the system rebuilds has lost them and closes itself.
 */
class DialogStartPlayOnPlayerOffline(onButtonStart: OnStartPlayListener? = null, onButtonExit:OnButtonDialogClick? = null, plusDegree : Float = -1f, isShowSelectDefficulte : Boolean = false) : DialogFragment(), RadioGroup.OnCheckedChangeListener {

    private lateinit var dataBinding : FragmentDialogStartPlayOnPlayerOfflineBinding
    /**
     * The stored time choice is read and written under this exact string, so changing it drops
     * choices saved before.
     */
    private val KEY_TIME_CHALLENGE_ONE_PLAYER = "tiem_challenge_one_player"
    private var deg = 0f
    private var allDeg = 0f
    private var plusDegree = -1f
    private var onStartPlayListener : OnStartPlayListener? = null
    private var isShowSelectDefficulte = false
    private var onButtonExit : OnButtonDialogClick? = null


    /**
     * The constructor parameters shadow the fields, so `this.` is what makes these lines copy each
     * value into its field.
     */
    init {
        this.onStartPlayListener = onButtonStart
        this.plusDegree = plusDegree
        this.isShowSelectDefficulte = isShowSelectDefficulte
        if(onButtonExit != null)
            this.onButtonExit = onButtonExit
    }


    companion object {
        /**
         * Public so other code can read the saved difficulty from the same "challenge_app"
         * preferences.
         */
        val KEY_DIFFICULT_CHALLENGE_ONE_PLAYER = "difficult_challenge_one_player"

        /**
         * The arguments bundle is left empty, so the listeners and flags exist only in this
         * instance's fields.
         */
        fun getDialog(onButtonStart: OnStartPlayListener,onButtonExit: OnButtonDialogClick?,plusDegree : Float,isShowSelectDefficulte : Boolean) : DialogStartPlayOnPlayerOffline{
            val dialog = DialogStartPlayOnPlayerOffline(onButtonStart, onButtonExit,plusDegree, isShowSelectDefficulte).apply {
                arguments = Bundle().apply {

                }
            }
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dialog_start_play_on_player_offline, container, false)
    }

    private fun getSharedPreferences(): SharedPreferences {
        // `context!!` throws when the fragment is not attached; the callers here run only while
        // the view exists.
        return context!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }

    private fun getSharedPreferencesEditor(): SharedPreferences.Editor {
        return getSharedPreferences().edit()
    }

    /**
     * "3" is used when nothing was saved yet; it has to equal the tag of a button in the
     * difficulty group, because onViewCreated checks the button found by this value.
     */
    private fun getDifficultChallenge() = getSharedPreferences().getString(KEY_DIFFICULT_CHALLENGE_ONE_PLAYER , "3")

    private fun getTimeChallenge() = getSharedPreferences().getString(KEY_TIME_CHALLENGE_ONE_PLAYER, "3")


    override fun onCheckedChanged(radioGroup: RadioGroup?, id: Int) {
        // Only the difficulty group is matched by id; a change from any other group is saved as
        // the time choice.
        when {
            radioGroup?.id == R.id.group_rd_difficult -> {
                val radioButton = radioGroup.findViewById<RadioButton>(id)
                // The tag is stored, not the view id, because onViewCreated finds the button to
                // restore with findViewWithTag.
                getSharedPreferencesEditor().putString(KEY_DIFFICULT_CHALLENGE_ONE_PLAYER, radioButton?.tag.toString()).apply()
                // The extra help text is hidden only when rbd3 is the chosen difficulty.
                view!!.findViewById<TextView>(R.id.text_help_when_difficult).visibility = if (radioButton.id == R.id.rbd3) View.GONE else View.VISIBLE
            }
            else -> {
                getSharedPreferencesEditor().putString(KEY_TIME_CHALLENGE_ONE_PLAYER, radioGroup?.findViewById<RadioButton>(id)?.tag.toString()).apply()
            }
        }
        // Runs after either group changes, so the summary always reflects both current choices.
        setLevelQuestionsAndSummition()

    }

    @SuppressLint("SetTextI18n")
    private fun setLevelQuestionsAndSummition() {
        val idTIme = view!!.findViewById<RadioGroup>(R.id.group_rd_time).findViewById<View>(view!!.findViewById<RadioGroup>(R.id.group_rd_time).checkedRadioButtonId).tag.toString().toInt()
        val idDifficult = view!!.findViewById<RadioGroup>(R.id.group_rd_difficult).findViewById<View>(view!!.findViewById<RadioGroup>(R.id.group_rd_difficult).checkedRadioButtonId).tag.toString().toInt()
        val tagSum = idTIme + idDifficult
        val multi = when (tagSum) {
            2 -> 0.5f
            3 -> 0.4f
            4 -> 0.3f
            5 -> 0.2f
            else -> 0.1f
        }
        // "---" is replaced before "--"; in the other order, "--" would also eat part of "---" and
        // the level name would never be inserted.
        view!!.findViewById<TextView>(R.id.text_show_help).text = getString(R.string.start_play_one_player).replace("---",
            when{
                // Exact float comparison matches here because multi is only ever set to one of
                // these same literals.
                multi == 0.1f ->  getString(R.string.very_easy)
                multi == 0.2f ->  getString(R.string.easy)
                multi == 0.3f ->  getString(R.string.midium)
                multi == 0.4f ->  getString(R.string.difficult_text)
                multi == 0.5f ->  getString(R.string.very_difficult)
                else -> getString(R.string.very_difficult)
            }).replace("--",multi.toString())
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The binding gives direct access to the two radio groups used at the end of this method.
        dataBinding = DataBindingUtil.bind(view)!!
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // Without an exit listener, the exit button is hidden, so start is the only way out.
        if(onButtonExit==null){
            view.findViewById<TextView>(R.id.btn_exit_act).visibility = View.GONE
        }
        else{
            view.findViewById<TextView>(R.id.btn_exit_act).setOnClickListener {
                onButtonExit!!.onClickButton(it)
                dismiss()
            }
         }

            // Back presses and outside taps cannot close the dialog; it closes only through the
            // start or exit button.
            isCancelable = false
            view.findViewById<TextView>(R.id.btn_start_play).setOnClickListener {
            // Passes the time tag first and the difficulty tag second, both parsed as Int.
            onStartPlayListener!!.onStartPlay(view.findViewById<RadioGroup>(R.id.group_rd_time).findViewById<View>(view.findViewById<RadioGroup>(R.id.group_rd_time).checkedRadioButtonId).tag.toString().toInt(), view.findViewById<RadioGroup>(R.id.group_rd_difficult).findViewById<View>(view.findViewById<RadioGroup>(R.id.group_rd_difficult).checkedRadioButtonId).tag.toString().toInt())
            dismiss()
        }
        // Attaching the listener before setting isChecked means restoring the saved button fires
        // onCheckedChanged, which saves the value again and fills the summary text.
        dataBinding.groupRdTime.setOnCheckedChangeListener(this)
        dataBinding.groupRdTime.findViewWithTag<RadioButton>(getTimeChallenge()).isChecked = true
        dataBinding.groupRdDifficult.setOnCheckedChangeListener(this)
        dataBinding.groupRdDifficult.findViewWithTag<RadioButton>(getDifficultChallenge()).isChecked = true
    }

}
