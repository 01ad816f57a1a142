/*
 * Bottom sheet that asks for a new user name, checks it and hands it to the listener before
 * closing itself. The listener comes only through the constructor or getDialog and is not saved
 * with the fragment, so a copy the system rebuilds is closed at once. While the user types, a
 * counter shows 15 minus the current length. A name passes only if, after trimming, it is not
 * empty and has at least six characters.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dravezo.challenge_math.MyInterface.OnLottieClickListener
import com.dravezo.challenge_math.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText

class BottomDialogChangeNameUser(
   private var onLottieClickListener: OnLottieClickListener? = null
) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    companion object {
        /**
         * Builds the sheet with the listener it will call.
         */
        fun getDialog(
           onLottieClickListener:OnLottieClickListener
        ): BottomDialogChangeNameUser {
            return BottomDialogChangeNameUser(onLottieClickListener)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_edit_name_user,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.lot_save_new_name).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Trimming happens before both checks, so "  abcde " becomes "abcde", which has
                // five characters and fails the length check. The !! throws if the field's text is
                // null.
                val name = requireView().findViewById<TextInputEditText>(R.id.input_new_user_name).text!!.trim().toString()
                if (name.isEmpty()){
                    requireView().findViewById<TextInputEditText>(R.id.input_new_user_name).error = getString(R.string.please_input_your_name)
                    requireView().findViewById<TextInputEditText>(R.id.input_new_user_name).requestFocus()
                    return
                }
                // Minimum of six characters. For example, "Alexan" passes, while "Alexa" gets the
                // low_name error and keeps the focus.
                if (name.length <6){
                    requireView().findViewById<TextInputEditText>(R.id.input_new_user_name).error = getString(R.string.low_name)
                    requireView().findViewById<TextInputEditText>(R.id.input_new_user_name).requestFocus()
                    return
                }
                // Only a trimmed name that passed both checks reaches the listener. An instance
                // made with the default null listener would throw here.
                onLottieClickListener!!.onClick(name)
                dismiss()
            }

        })
        requireView().findViewById<TextInputEditText>(R.id.input_new_user_name).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val currentName = requireView().findViewById<TextInputEditText>(R.id.input_new_user_name).text.toString()
                // Counts the raw text, spaces included, so "Sam " shows 11 even though the saved
                // name would be trimmed.
                requireView().findViewById<TextView>(R.id.text_show_count_free).text = (15 -currentName.length).toString()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }
}
