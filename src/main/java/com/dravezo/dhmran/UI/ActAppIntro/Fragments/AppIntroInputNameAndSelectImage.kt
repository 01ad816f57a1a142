/*
 * Shows an app-intro slide where the user picks a picture from a list and types a name, and it
 * blocks moving on until both are done. The fragment is handed to ImageUserAdapter as an (Int) ->
 * Unit, so a position reaches invoke, which records it. The fragment also watches the name field
 * as a TextWatcher. The intro library asks isPolicyRespected before advancing and calls
 * onUserIllegallyRequestedNextPage when it fails, which explains what is missing. Both policy
 * callbacks dereference the view, and binding is only set in onViewCreated.
 */
package com.dravezo.dhmran.UI.ActAppIntro.Fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.dravezo.challenge_math.Adapter.ImageUserAdapter
import com.dravezo.challenge_math.R
import com.dravezo.challenge_math.databinding.MyAppintroFragmentIntroBinding
import com.github.appintro.SlidePolicy
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText

class AppIntroInputNameAndSelectImage(
    val title: CharSequence = "",
    val description: CharSequence = "",
    @ColorInt val backgroundColor: Int = 0,
    @ColorInt val titleColor: Int = 0,
    @ColorInt val descriptionColor: Int = 0,
    @ColorRes val backgroundColorRes: Int = 0,
    @FontRes val titleTypefaceFontRes: Int = 0
) : Fragment(),
    SlidePolicy, (Int) -> Unit, TextWatcher {
    /**
     * Holds -1 until a picture is chosen; both policy methods test for that value.
     */
    var positionChecked = -1
    /**
     * Only overwritten while the text is longer than 3 characters, so typing "Anna" stores "Anna"
     * and deleting back to "Ann" leaves "Anna".
     */
    var nameUser = ""
    private lateinit var binding: MyAppintroFragmentIntroBinding
    /**
     * Records the chosen position, which satisfies the picture half of the policy, then moves
     * focus to the name field.
     */
    override fun invoke(position: Int) {
        positionChecked = position
        view!!.findViewById<TextInputEditText>(R.id.input_text_user_name).requestFocus()
    }

    companion object {
        /**
         * Creates a new instance of the fragment. You can use different constructor parameters to
         * create different instances.
         *
         * @return A new instance of fragment AppIntroInputNameAndSelectImage.
         */
        @JvmStatic
        fun newInstance(
            title: CharSequence = "",
            description: CharSequence = "",
            @ColorInt backgroundColor: Int = 0,
            @ColorInt titleColor: Int = 0,
            @ColorInt descriptionColor: Int = 0,
            @ColorRes backgroundColorRes: Int = 0,
            @FontRes titleTypefaceFontRes: Int = 0
        ) = AppIntroInputNameAndSelectImage(
            title = title,
            description = description,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            descriptionColor = descriptionColor,
            backgroundColorRes = backgroundColorRes,
            titleTypefaceFontRes = titleTypefaceFontRes
        )
    }

    /**
     * Reads the field itself rather than nameUser, so "Ann" fails and "Anna" passes, and only when
     * a picture is also chosen.
     */
    override fun isPolicyRespected(): Boolean =
        (positionChecked != -1) && (view!!.findViewById<TextInputEditText>(R.id.input_text_user_name).text!!.length > 3)

    override fun onUserIllegallyRequestedNextPage() {
        // The picture is checked first, so the name field gets an error only once a picture has
        // been chosen.
        if (positionChecked == -1) {
            Snackbar.make(
                binding.root,
                getString(R.string.pleas_select_your_image),
                Snackbar.LENGTH_SHORT
            ).show()
        } else {
            // An empty name gives the "please input" message and 1 to 3 characters give "too
            // short". Otherwise an empty string is set, which covers the case where the name is
            // long enough.
            view!!.findViewById<TextInputEditText>(R.id.input_text_user_name).error =
                if (view!!.findViewById<TextInputEditText>(R.id.input_text_user_name).text.toString().isEmpty()) {
                    getString(R.string.please_input_your_name2)
                } else if (view!!.findViewById<TextInputEditText>(R.id.input_text_user_name).text.toString().length < 4) {
                    getString(R.string.name_is_short)
                } else {
                    ""
                }
        }
    }

    private lateinit var adapter: ImageUserAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller
        // handed in is gone, so this copy goes and the host's own slide takes its place.
        if (savedInstanceState != null) parentFragmentManager.beginTransaction().remove(this).commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.my_appintro_fragment_intro, container!!, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ImageUserAdapter(context!!, this)
        // Binds the view already inflated in onCreateView instead of inflating a second layout.
        val introBinding = DataBindingUtil.bind<MyAppintroFragmentIntroBinding>(view)!!
        introBinding.apply {
            // Set the intro view data
            if (backgroundColor != 0) {
                main.setBackgroundColor(backgroundColor)
            }
            // Runs after the plain colour, so a colour resource wins when both are given.
            if (backgroundColorRes != 0) {
                main.setBackgroundColor(ContextCompat.getColor(context!!, backgroundColorRes))
            }
            title.apply {
                text = this@AppIntroInputNameAndSelectImage.title
                setTextColor(titleColor)
            }
            description.apply {
                text = this@AppIntroInputNameAndSelectImage.description
                setTextColor(descriptionColor)
            }
            recyclerCities.adapter = adapter
            // Kept for the snackbar in onUserIllegallyRequestedNextPage, which needs a root view
            // to anchor to.
            binding = this
            // Registered each time the view is created, which keeps nameUser in step with typing.
            this@AppIntroInputNameAndSelectImage.view!!.findViewById<TextInputEditText>(R.id.input_text_user_name)
                .addTextChangedListener(this@AppIntroInputNameAndSelectImage)
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        if ((text?.length ?: 0) > 3) {
            nameUser = text.toString()
        }
    }

    /**
     * Required by TextWatcher; nothing is done before the change.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Required by TextWatcher; nothing is done after the change.
     */
    override fun afterTextChanged(s: Editable?) {

    }
}
