// Stand-in for AppIntro (com.github.appintro): a slide activity built in code. The current slide
// fragment sits in a frame; under it a bar holds SKIP (BACK in wizard mode), NEXT and DONE
// buttons (text and content description are those words). All slides are added at once and only
// the current one is shown. A slide that is a SlidePolicy keeps the user on it until
// isPolicyRespected() is true; onUserIllegallyRequestedNextPage() is called otherwise.
// In wizard mode there is no skip: BACK and the back key go to the previous slide.
package com.github.appintro

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

interface SlidePolicy {
    fun isPolicyRespected(): Boolean
    fun onUserIllegallyRequestedNextPage()
}

enum class AppIntroPageTransformerType { Fade }

abstract class AppIntro : AppCompatActivity() {
    private val slides = ArrayList<Fragment>()
    private var current = 0
    private var wizardMode = false
    private lateinit var skipButton: Button
    private lateinit var nextButton: Button
    private lateinit var doneButton: Button

    private val currentFragment: Fragment? get() = slides.getOrNull(current)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        skipButton = button("SKIP") { if (wizardMode) goTo(current - 1) else onSkipPressed(currentFragment) }
        nextButton = button("NEXT") { if (policyRespected()) goTo(current + 1) }
        doneButton = button("DONE") { if (policyRespected()) onDonePressed(currentFragment) }
        val bar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(skipButton)
            addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
            addView(nextButton)
            addView(doneButton)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(FrameLayout(context).apply { id = CONTAINER_ID }, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(bar, LinearLayout.LayoutParams(-1, -2))
        })
        updateButtons()
    }

    private fun button(label: String, onClick: () -> Unit) = Button(this).apply {
        text = label
        contentDescription = label
        setOnClickListener { onClick() }
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        supportFragmentManager.beginTransaction().add(CONTAINER_ID, fragment).apply {
            if (slides.size - 1 != current) hide(fragment)
        }.commitNow()
        updateButtons()
    }

    fun setWizardMode(wizardMode: Boolean) {
        this.wizardMode = wizardMode
        updateButtons()
    }

    fun setTransformer(type: AppIntroPageTransformerType) {}

    open fun onSkipPressed(currentFragment: Fragment?) {}

    open fun onDonePressed(currentFragment: Fragment?) {}

    override fun onBackPressed() {
        if (wizardMode && current > 0) goTo(current - 1) else super.onBackPressed()
    }

    private fun policyRespected(): Boolean {
        val slide = currentFragment
        if (slide is SlidePolicy && !slide.isPolicyRespected()) {
            slide.onUserIllegallyRequestedNextPage()
            return false
        }
        return true
    }

    private fun goTo(index: Int) {
        if (index !in slides.indices || index == current) return
        val next = slides[index]
        supportFragmentManager.beginTransaction().hide(slides[current]).show(next).commitNow()
        current = index
        updateButtons()
    }

    private fun updateButtons() {
        if (!::skipButton.isInitialized) return
        val last = current >= slides.size - 1
        nextButton.visibility = if (last) View.GONE else View.VISIBLE
        doneButton.visibility = if (last) View.VISIBLE else View.GONE
        skipButton.text = if (wizardMode) "BACK" else "SKIP"
        skipButton.contentDescription = skipButton.text
        skipButton.visibility =
            if (if (wizardMode) current == 0 else last) View.INVISIBLE else View.VISIBLE
    }

    private companion object {
        /** A fixed id (outside aapt's 0x7f range) so the frame is found again after recreation. */
        const val CONTAINER_ID = 0x00a1f001
    }
}

/** A plain slide: title, image and description on a coloured background. */
class AppIntroFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = inflater.context
        fun text(value: CharSequence?, color: Int, sp: Float) = TextView(context).apply {
            text = value
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
            gravity = Gravity.CENTER
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(args.getInt("backgroundColor"))
            addView(text(args.getCharSequence("title"), args.getInt("titleColor"), 28f))
            addView(ImageView(context).apply { setImageResource(args.getInt("imageDrawable")) })
            addView(text(args.getCharSequence("description"), args.getInt("descriptionColor"), 16f))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            title: CharSequence, description: CharSequence, imageDrawable: Int,
            backgroundColor: Int, titleColor: Int, descriptionColor: Int
        ) = AppIntroFragment().apply {
            arguments = Bundle().apply {
                putCharSequence("title", title)
                putCharSequence("description", description)
                putInt("imageDrawable", imageDrawable)
                putInt("backgroundColor", backgroundColor)
                putInt("titleColor", titleColor)
                putInt("descriptionColor", descriptionColor)
            }
        }
    }
}
