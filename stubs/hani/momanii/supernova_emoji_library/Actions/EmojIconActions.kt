// Stand-in for SuperNova-Emoji's EmojIconActions: a small emoji keyboard in a PopupWindow, shown
// just above the EditText, with a row of system emoji that insert into it and a backspace key.
// ShowEmojIcon() makes the emoji button toggle the keyboard and opens it; the button shows the
// keyboard icon while the emoji keyboard is open and the smiley icon when it is closed.
package hani.momanii.supernova_emoji_library.Actions

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText

class EmojIconActions(
    private val context: Context,
    private val rootView: View,
    private val editText: EmojiconEditText,
    private val emojiButton: ImageView,
    iconPressedColor: String,
    tabsColor: String,
    backgroundColor: String
) {
    private var keyboardIcon = 0
    private var smileyIcon = 0
    private var useSystemEmoji = false
    private val popup: PopupWindow

    init {
        // Only backgroundColor is applied here; iconPressedColor and tabsColor are accepted and
        // ignored, whereas the library uses them to colour its emoji tabs.
        val row = LinearLayout(context).apply { setBackgroundColor(Color.parseColor(backgroundColor)) }
        (EMOJI + BACKSPACE).forEach { key ->
            row.addView(TextView(context).apply {
                text = key
                contentDescription = key
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
                setPadding(16, 16, 16, 16)
                setOnClickListener { type(key) }
            })
        }
        val scroll = HorizontalScrollView(context).apply { addView(row) }
        popup = PopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.setOnDismissListener { if (smileyIcon != 0) emojiButton.setImageResource(smileyIcon) }
    }

    private fun type(key: String) {
        if (key == BACKSPACE) {
            editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
            return
        }
        val text = editText.text ?: return
        val start = editText.selectionStart.coerceAtLeast(0)
        val end = editText.selectionEnd.coerceAtLeast(start)
        text.replace(start, end, key)
    }

    fun setIconsIds(keyboardIconId: Int, smileyIconId: Int) {
        keyboardIcon = keyboardIconId
        smileyIcon = smileyIconId
    }

    /**
     * The flag is stored but read nowhere here, so this keyboard always inserts system emoji; the
     * library switches between its own emoji images and system emoji by this setting.
     */
    fun setUseSystemEmoji(useSystemEmoji: Boolean) {
        this.useSystemEmoji = useSystemEmoji
    }

    fun ShowEmojIcon() {
        emojiButton.setOnClickListener { toggle() }
        toggle()
    }

    private fun toggle() {
        if (popup.isShowing) {
            popup.dismiss()
            return
        }
        val location = IntArray(2)
        editText.getLocationInWindow(location)
        popup.showAtLocation(rootView, Gravity.BOTTOM or Gravity.START, 0, rootView.rootView.height - location[1])
        if (keyboardIcon != 0) emojiButton.setImageResource(keyboardIcon)
    }

    private companion object {
        val EMOJI = listOf("😀", "😂", "😍", "😉", "😢", "😡", "👍", "👏", "🙏", "❤")
        const val BACKSPACE = "⌫"
    }
}
