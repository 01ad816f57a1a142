/*
 * Runs a two-slide first-launch intro: a greeting slide, then a slide where the user types a name
 * and picks a picture. When Done is pressed, the name, the chosen picture index and a cleared
 * first-open flag are written to the "challenge_app" preferences. The activity then returns
 * RESULT_OK and closes.
 */
package com.dravezo.challenge_math.Activity.ActAppIntro

import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dravezo.challenge_math.R
import com.dravezo.dhmran.UI.ActAppIntro.Fragments.AppIntroInputNameAndSelectImage
import com.github.appintro.AppIntro
import com.github.appintro.AppIntroFragment
import com.github.appintro.AppIntroPageTransformerType
import com.google.android.material.textfield.TextInputEditText

class AppIntroActivity : AppIntro() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWizardMode(true)
        addSlide(
            AppIntroFragment.newInstance(
                getString(R.string.hello),
                getString(R.string.challenge_world),
                R.drawable.math2, Color.parseColor("#FF673AB7"),
                Color.WHITE, Color.parseColor("#ECE6E6")
            )
        )
        addSlide(
            AppIntroInputNameAndSelectImage.newInstance(
                title = getString(R.string.image_in_app), description =
                "${getString(R.string.please_choose_a_picture)} ${getString(R.string.for_you)}",
                backgroundColor = Color.WHITE,
                titleColor = Color.parseColor("#ECE6E6"),
                descriptionColor = (Color.parseColor("#FF2196F3")),
            )
        )
        setTransformer(AppIntroPageTransformerType.Fade)
    }

    /**
     * Fetched anew on each access; this getter and the editor getter below both work on the same
     * private "challenge_app" file.
     */
    private val sharedPreferences: SharedPreferences
        get() = getSharedPreferences("challenge_app", MODE_PRIVATE)

    private val sharedPreferencesEditor: SharedPreferences.Editor
        get() = sharedPreferences.edit()

    /**
     * Expects Done to be pressed on the name-and-picture slide after its view has been created,
     * because the cast and the !! on the fragment and on its view all depend on that.
     */
    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        val appIntroInputNameAndSelectImage = currentFragment as AppIntroInputNameAndSelectImage?
        val indexItemChecked = appIntroInputNameAndSelectImage!!.positionChecked

        val inputUserName = appIntroInputNameAndSelectImage.view!!.findViewById<TextInputEditText>(R.id.input_text_user_name)
        val userTxt = inputUserName.text
        // The picture is stored as the decimal string of positionChecked, so 3 becomes "3". commit
        // writes synchronously, so the values are saved before setResult and finish run.
        sharedPreferencesEditor.putBoolean("first_open", false)
            .putString("userImage", indexItemChecked.toString())
            .putString("name", userTxt.toString())
            .commit()
        setResult(RESULT_OK)
        finish()
    }

}
