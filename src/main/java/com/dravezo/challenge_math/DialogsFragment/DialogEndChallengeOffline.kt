/*
 * Shows the results at the end of an offline multiplayer challenge: a spinner lists the asked
 * questions and a list shows each player's degree and answer to the chosen one. Choosing a spinner
 * entry stores its index in itemSpinnerSelected, fills the question and correct-answer texts from
 * PlayerOffline.arrayQuestion, and rebinds every row so each reads that same index from its
 * player's arrayAnswer. The rows adapter is attached before the spinner listener, because the
 * listener calls notifyDataSetChanged on it. The dialog cannot be cancelled, so it closes only
 * through its exit or next-question button.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.dravezo.anasmugally.OperatorWithMyAppAd
import com.dravezo.challenge_math.Encapsulation.PlayerOffline
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

class DialogEndChallengeOffline(
    arrayPlayers: ArrayList<PlayerOffline> = ArrayList(),
    private var onButtonDialogClick: OnButtonDialogClick? = null,
    private var arrayContQuestion: ArrayList<String> = ArrayList(),
) : DialogFragment() {
    /**
     * A new ArrayList built from the argument, so later changes to the caller's list do not change
     * the rows; the PlayerOffline objects themselves are still shared.
     */
    private var arrayPlayers = ArrayList(arrayPlayers)
    /**
     * Spinner position, used both as an index into PlayerOffline.arrayQuestion and into each
     * player's arrayAnswer, so spinner entries are assumed to line up with those lists.
     */
    private var itemSpinnerSelected = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_dialog_end_challenge_offline,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        OperatorWithMyAppAd.getInstance(context!!)
            .setAdToViewGroup(requireView().findViewById(R.id.view_ad))

        // With cancelling off, the back key and outside touches do nothing, leaving the two
        // buttons as the only ways out.
        setCancelable(false)
        // Clears the window background so only the layout's own drawing shows around the content.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // Must come before the spinner listener is set, since onItemSelected dereferences this
        // adapter with !!.
        inflateRecyclerView()

        //spinner show answer and degree for questions
        requireView().findViewById<Spinner>(R.id.spinner_show_questions).adapter =
            ArrayAdapter(context!!, android.R.layout.simple_list_item_1, arrayContQuestion)

        //btn exit on question
        requireView().findViewById<Button>(R.id.btn_exit).setOnClickListener {
            dismiss()
            // Closes the hosting activity too, leaving the whole challenge screen, not just the
            // dialog.
            activity!!.finish()
        }

        //select question and show all details
        requireView().findViewById<Spinner>(R.id.spinner_show_questions)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Stored before notifyDataSetChanged so each rebound row reads the newly chosen
                // question index.
                itemSpinnerSelected = position
                requireView().findViewById<TextView>(R.id.text_question_player).text =
                    PlayerOffline.arrayQuestion!![position].question
                requireView().findViewById<TextView>(R.id.text_current_answer).text =
                    PlayerOffline.arrayQuestion!![position].currentAnswer
                requireView().findViewById<RecyclerView>(R.id.rec_player_end_challenge_offline)
                    .adapter!!.notifyDataSetChanged()

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Starts the dialog on the last spinner entry, which then triggers onItemSelected to fill
        // the texts.
        requireView().findViewById<Spinner>(R.id.spinner_show_questions)
            .setSelection(arrayContQuestion.size - 1)


        requireView().findViewById<Button>(R.id.btn_next_question).setOnClickListener {
            // The clicked button view is passed on to the caller's callback before the dialog
            // closes.
            onButtonDialogClick!!.onClickButton(it)
            dismiss()
        }
    }

    private fun setRecHeight() {
        val metrics = DisplayMetrics()
        (context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
            metrics
        )
        if (arrayPlayers.size > 4) {
            val rec = requireView().findViewById<RecyclerView>(R.id.rec_player_end_challenge_offline)
            (rec.layoutParams as ConstraintLayout.LayoutParams).height = metrics.heightPixels / 2
        }
    }

    private fun inflateRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rec_player_end_challenge_offline).adapter =
            object : RecyclerView.Adapter<MyViewHOlder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHOlder {
                    val view =
                        LayoutInflater.from(context!!)
                            .inflate(R.layout.view_player_details_question, null)

                    return MyViewHOlder(view)
                }

                override fun getItemCount(): Int {
                    return arrayPlayers.size
                }

                override fun onBindViewHolder(holder: MyViewHOlder, position: Int) {
                    // Rows run in reverse: with 3 players, position 0 shows arrayPlayers[2] and
                    // position 2 shows arrayPlayers[0].
                    val player = arrayPlayers[arrayPlayers.size - position - 1]
                    holder.name.text = player.nameUser
                    holder.degree.text = player.degForLevel.toString()
                    val answer = getAnswer(player)
                    holder.answer.text = answer
                    // Only the "removed" answer is struck through; any other answer takes the
                    // question text's paint flags, so no strike-through is left over from a
                    // recycled row.
                    holder.answer.paintFlags =
                        if (answer != getString(R.string.rmove_from_challenge))
                            requireView().findViewById<TextView>(R.id.text_question_player).paintFlags
                        else
                            Paint.STRIKE_THRU_TEXT_FLAG
                    holder.imageTypeAnswer.setImageResource(
                        when (answer) {
                            // Checked in order, so an answer equal to the correct one gets the
                            // check icon, the skip string gets the skip icon, and everything else,
                            // including the "removed" text, gets the cancel icon.
                            PlayerOffline.arrayQuestion!![itemSpinnerSelected].currentAnswer -> R.drawable.ic_check
                            getString(R.string.skip) -> R.drawable.ic_skip
                            else -> R.drawable.ic_cancel
                        }
                    )
                }

                private fun getAnswer(player: PlayerOffline): String {
                    // A player whose answers stop before the chosen question is shown as removed:
                    // with itemSpinnerSelected 3 and two answers recorded, index 3 is out of range
                    // and the removed string is returned.
                    return if (itemSpinnerSelected < player.arrayAnswer.size)
                        player.arrayAnswer[itemSpinnerSelected]
                    else
                        getString(R.string.rmove_from_challenge)
                }
            }
    }


    /**
     * Looks up the four row views once per holder; the !! makes creation fail at once if the row
     * layout lacks any of these ids.
     */
    class MyViewHOlder(v: View) : RecyclerView.ViewHolder(v) {
        val name = v.findViewById<TextView>(R.id.name_challenge_view)!!
        val answer = v.findViewById<TextView>(R.id.answer_challenge_view)!!
        val imageTypeAnswer = v.findViewById<ImageView>(R.id.image_type_answer)!!
        val degree = v.findViewById<TextView>(R.id.count_challenge_degree)!!
    }

    companion object {
        /**
         * Builds the dialog with the players, the next-question callback and the spinner entries
         * all passed to the constructor.
         */
        fun getDialog(
            arrayPlayers: ArrayList<PlayerOffline>,
            onButtonDialogClick: OnButtonDialogClick,
            arrayContQuestion: ArrayList<String>
        ): DialogEndChallengeOffline {
            return DialogEndChallengeOffline(arrayPlayers, onButtonDialogClick, arrayContQuestion)
        }

    }
}
