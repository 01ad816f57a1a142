/*
 * Shows a between-question summary for an offline multiplayer challenge: a spinner of question
 * labels selects an index, and the dialog then shows that question, its currentAnswer, and a list
 * of players with each player's answer to it. The players are copied and sorted in onAttach before
 * any view exists. The spinner listener writes itemSpinnerSelected, and the adapter reads that
 * same index when it binds each row. The next button passes its click to the caller's callback and
 * closes the dialog.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.anasmugally.OperatorWithMyAppAd
import com.dravezo.challenge_math.Encapsulation.PlayerOffline
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

/**
 * Built by the app through getDialog; the players, callback and question labels are held in fields
 * rather than in arguments, so a dialog rebuilt by the system closes itself.
 */
class DialogBetweenQuestion(
    players: ArrayList<PlayerOffline> = ArrayList(),
    private val onButtonDialogClick: OnButtonDialogClick? = null,
    private val arrayContQuestion: ArrayList<String> = ArrayList()
) : DialogFragment() {

    companion object {

        fun getDialog(
            arrayPlayers: ArrayList<PlayerOffline>,
            onButtonDialogClick: OnButtonDialogClick,
            arrayContQuestion: ArrayList<String>
        ): DialogBetweenQuestion {

            return DialogBetweenQuestion(arrayPlayers, onButtonDialogClick, arrayContQuestion)
        }

    }

    /**
     * Index shared by PlayerOffline.arrayQuestion, each player's arrayAnswer and
     * arrayContQuestion, so the three lists must line up position by position.
     */
    private var itemSpinnerSelected: Int = 0

    /**
     * A separate list, so the sort in onAttach reorders this copy and not the list the caller
     * passed in.
     */
    private val arrayPlayers = arrayListOf<PlayerOffline>()

    init {
        arrayPlayers.addAll(players)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // sort players by degree, highest first
        for (i in 0 until arrayPlayers.size)
            // Each pass i leaves the highest remaining degree at i, and equal degrees are not
            // swapped; degrees [2,5,3] become [5,2,3] after i=0 and [5,3,2] after i=1.
            for (j in i + 1 until arrayPlayers.size) {

                val player1 = arrayPlayers[i]
                val player2 = arrayPlayers[j]

                if (player1.degForLevel < player2.degForLevel) {
                    arrayPlayers[i] = player2
                    arrayPlayers[j] = player1
                }

            }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_between_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        OperatorWithMyAppAd.getInstance(requireContext())
            .setAdToViewGroup(requireView().findViewById(R.id.view_ad))

        // Back presses and outside taps do nothing, so the next button is the only way the user
        // leaves.
        isCancelable = false

        requireDialog().window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // The adapter must be set before the spinner listener runs, because the listener calls
        // adapter!! on this RecyclerView.
        inflateRecyclerView()

        requireView().findViewById<Spinner>(R.id.spinner_show_questions)
            .apply {
                adapter = ArrayAdapter(
                    requireContext(),
                    android.R.layout.simple_list_item_1,
                    arrayContQuestion
                )
            }
        requireView().findViewById<Spinner>(R.id.spinner_show_questions)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Set before rebinding, so onBindViewHolder and getAnswer read the newly chosen
                // question.
                itemSpinnerSelected = position

                requireView().findViewById<TextView>(R.id.text_question_player)
                    .text = PlayerOffline.arrayQuestion!![position].question

                requireView().findViewById<TextView>(R.id.text_current_answer)
                    .text = PlayerOffline.arrayQuestion!![position].currentAnswer

                // Every row's answer and icon depend on the selected index, so all rows are
                // rebound.
                requireView().findViewById<RecyclerView>(R.id.rec_player_between_question)
                    .adapter!!.notifyDataSetChanged()


            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Opens on the last label, for example position 2 of three labels, and the listener then
        // fills the texts for it.
        requireView().findViewById<Spinner>(R.id.spinner_show_questions)
            .setSelection(arrayContQuestion.size - 1)

        requireView().findViewById<Button>(R.id.btn_next_question)
            .setOnClickListener {

                // The caller gets the button view before the dialog dismisses itself.
                onButtonDialogClick!!.onClickButton(it)
                dismiss()

            }

    }

    private fun inflateRecyclerView() {

        requireView().findViewById<RecyclerView>(R.id.rec_player_between_question)
            .apply {

                adapter = object : RecyclerView.Adapter<MyViewHOlder>() {

                    override fun onCreateViewHolder(
                        parent: ViewGroup,
                        viewType: Int
                    ): MyViewHOlder {
                        return MyViewHOlder(
                            LayoutInflater.from(requireContext())
                                .inflate(R.layout.view_player_details_question, null)
                        )
                    }

                    override fun getItemCount(): Int {
                        // One row per player, in degree order.
                        return arrayPlayers.size
                    }

                    override fun onBindViewHolder(holder: MyViewHOlder, position: Int) {
                        val player = arrayPlayers[position]

                        holder.name.text = player.nameUser
                        holder.degree.text = player.degForLevel.toString()

                        val answerPlayer = getAnswer(player)
                        holder.answer.text = answerPlayer

                        // strike through players removed from the challenge
                        holder.answer.paintFlags =
                            if (answerPlayer != getString(R.string.rmove_from_challenge)) {
                                // A recycled holder may still carry the strike-through, so other
                                // answers copy the question text's paint flags to reset it.
                                requireView()
                                    .findViewById<TextView>(R.id.text_question_player).paintFlags
                            } else {
                                Paint.STRIKE_THRU_TEXT_FLAG
                            }
                        holder.imageTypeAnswer.setImageResource(
                            when (answerPlayer) {
                                // Checked in order: a match with currentAnswer gets the check, the
                                // skip text gets the skip icon, and anything else, including the
                                // removed text, gets the cancel icon.
                                PlayerOffline.arrayQuestion!![itemSpinnerSelected].currentAnswer -> R.drawable.ic_check
                                getString(R.string.skip) -> R.drawable.ic_skip
                                else -> R.drawable.ic_cancel
                            }
                        )



                    }

                    private fun getAnswer(player: PlayerOffline): String {
                        // A player with fewer answers than the selected index needs counts as
                        // removed; with two answers and index 2, the removed text is returned.
                        return if (itemSpinnerSelected < player.arrayAnswer.size)
                            player.arrayAnswer[itemSpinnerSelected]
                        else
                            getString(R.string.rmove_from_challenge)
                    }
                }

            }

    }

    /**
     * Looks up the four row views once per holder; the !! makes a row layout that lacks one of
     * these ids fail here.
     */
    class MyViewHOlder(v: View) : RecyclerView.ViewHolder(v) {
        val name = v.findViewById<TextView>(R.id.name_challenge_view)!!
        val answer = v.findViewById<TextView>(R.id.answer_challenge_view)!!
        val imageTypeAnswer = v.findViewById<ImageView>(R.id.image_type_answer)!!
        val degree = v.findViewById<TextView>(R.id.count_challenge_degree)!!
    }

}
