/*
 * A dialog for editing the user's image, name and country, persisted in the "challenge_app" shared
 * preferences, which then returns to the SplashScreen host through openApp. The constructor values
 * seed the new* fields in onCreate, and those fields track pending edits. Image and country are
 * chosen in the DialogShowImageUser and DialogSelectYourCountry sub-dialogs, whose callbacks
 * update these views. onClick dispatches by view id, and the save button validates the typed name
 * with scanEditText before writing it.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.MyInterface.OnIntResultClickListener
import com.dravezo.challenge_math.MyInterface.OnItemCountryListener
import com.dravezo.challenge_math.R
import com.google.android.material.textfield.TextInputEditText

/**
 * Built through getDialog; the constructor arguments are the values the user starts with.
 */
class DialogEditDetailsUser(
    private val image: Int = 0,
    private var name: String = "",
    private val country: String = ""
) : DialogFragment(), View.OnClickListener {

    /**
     * Pending edits, copied from the constructor values in onCreate and compared against them on
     * save; newName is lateinit but assigned in onCreate before any click can read it.
     */
    private var newImage: Int? = null
    private var newCountry: String? = null
    private lateinit var newName: String

    /**
     * Lazy, so context is first read from a click callback after the fragment is attached, not at
     * construction.
     */
    private val sharedPreferences by lazy {
        context!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }
    /**
     * Each access creates a new Editor, so a put and its commit must stay on one call chain, as
     * they do below.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor get() = sharedPreferences.edit()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
        newCountry = country
        newImage = image
        newName = name
        // Back presses and outside taps cannot close the dialog, so the save button is the only
        // way out.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialoge_edit_details_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setWindowAnimations(R.style.dialogAnimation)
        // With a transparent window background, the inflated layout's own background is the
        // visible one.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        requireView().findViewById<ImageView>(R.id.image_user_edit_data)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_change_country)
            .setOnClickListener(this)
        // The field is pre-filled with the starting name, so saving without typing keeps it.
        requireView().findViewById<TextInputEditText>(R.id.input_text_user_name_splash_activity)
            .setText(name)
        SplashScreen.changeImageCountry(
            context!!,
            requireView().findViewById(R.id.image_country),
            country
        )
        requireView().findViewById<TextView>(R.id.name_country).text =
            SplashScreen.getNameCountry(context!!, country)
        requireView().findViewById<LottieAnimationView>(R.id.lot_save_data_user)
            .setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked id with the id of a view looked up from this layout,
        // which matches on the layout's R.id values.
        when(v!!.id){
            requireView().findViewById<ImageView>(R.id.image_user_edit_data).id -> {
                val dialog = DialogShowImageUser.getDialog(object : OnIntResultClickListener{
                    override fun onClick(position: Int) {
                        SplashScreen.changeImageChallenge(
                            context!!,
                            requireView().findViewById<ImageView>(R.id.image_user_edit_data),
                            position
                        )
                        newImage = position
                        // The image position is stored as a string under "userImage", not as an
                        // int.
                        sharedPreferencesEditor.putString("userImage", position.toString())
                            .commit()
                    }
                })
                dialog.show(fragmentManager!!, null)
            }
            requireView().findViewById<LinearLayout>(R.id.layout_change_country).id ->{
                val dialog: DialogFragment = DialogSelectYourCountry.getDialog(object : OnItemCountryListener{
                    override fun onClick(path: String?) {
                        // A null path from the country dialog throws here.
                        newCountry = path!!
                        sharedPreferencesEditor.putString("pathCountry", path).commit()
                        SplashScreen.changeImageCountry(context!!,
                        requireView().findViewById<ImageView>(R.id.image_country),
                        path)
                        requireView().findViewById<TextView>(R.id.name_country).text =
                            SplashScreen.getNameCountry(context!!, path)
                    }

                })
                dialog.show(fragmentManager!!, null)
            }
            requireView().findViewById<LottieAnimationView>(R.id.lot_save_data_user).id ->{
                // scanEditText returns true when the name is invalid, having already shown the
                // error, and sets newName only when the name passes.
                if(scanEditText(
                        requireView().findViewById(R.id.input_text_user_name_splash_activity)
                    ))
                    return
                // For example, if only the name was edited, newName differs from name and this
                // branch runs; both branches end in the same dismiss and openApp.
                if(newName != name || newCountry != country || newImage != image) {
                    // Image and country were stored when picked; the name is stored here.
                    sharedPreferencesEditor.putString("name", newName).commit()
                    dismiss()
                    (activity as SplashScreen).openApp()
                }else{
                    // Nothing changed: dismisses and opens the app as well; the host activity
                    // must be a SplashScreen or the cast throws.
                    dismiss()
                    (activity as SplashScreen).openApp()
                }
            }
        }
    }

    /**
     * For example, "  ab " is not blank and has length 5, so it passes because spaces count toward
     * the length; "abc" fails with the low_name error.
     */
    private fun scanEditText(inputTextUserName: TextInputEditText): Boolean {
        val name = inputTextUserName.text.toString()
        when {
            name.trim().isEmpty() -> {
                setError(inputTextUserName, getString(R.string.please_input_your_name))
                return true
            }
            name.length < 4 -> {
                setError(inputTextUserName, getString(R.string.low_name))
                return true
            }
            else -> newName = name
        }
        return false
    }
    private fun setError(textInputEditText: TextInputEditText, error: String) {
        // Focus is moved first so that the error appears on the field the user is looking at.
        textInputEditText.requestFocus()
        textInputEditText.error = error
    }
    companion object {
        /**
         * The county argument becomes the dialog's country value.
         */
        fun getDialog(
            image: Int,
            name: String,
            county: String,
        ) = DialogEditDetailsUser(
            image,
            name,
            county
        )
    }

}
