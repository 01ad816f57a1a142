/*
 * Shows emoji rows built from two parallel resource arrays, joining a description with the emoji
 * character made from the code at the same index. Each bind paints the row a random color. Tapping
 * the text passes the joined string to the listener.
 */
package com.dravezo.challenge_math.Adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.MyInterface.OnItemEmojiClickListener
import com.dravezo.challenge_math.R

import kotlin.random.Random

class EmojiAdapter(private var context: Context, private var onItemEmojiClickListener : OnItemEmojiClickListener) : RecyclerView.Adapter<EmojiAdapter.MyViewHolder>() {

    private lateinit var arrayEmojiCode: IntArray
    private lateinit var arrayEmojiDescription: Array<String>

    init {
       // Runs during construction, so both arrays are ready before RecyclerView first asks for the
       // count.
       getArrayEmoji()
    }

    private fun getArrayEmoji() {
        arrayEmojiCode = context.resources.getIntArray(R.array.emoji_code)
        arrayEmojiDescription = context.resources.getStringArray(R.array.emoji_description)
    }

    override fun getItemCount(): Int {
        // The count comes from emoji_code alone, so emoji_description needs at least as many
        // entries or binding throws IndexOutOfBoundsException.
        return arrayEmojiCode.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.view_emoji, null)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Row text is the description, one space, then the character that
        // SplashScreen.convertToEmoji makes from the code at the same position.
        var textEmoji = arrayEmojiDescription[position] + " " + SplashScreen.convertToEmoji(arrayEmojiCode[position])

        // Random.nextInt(255) returns 0 to 254 for each channel. The color is chosen again on
        // every bind, so a row usually changes color when it scrolls back into view.
        holder.lay.setBackgroundColor(Color.rgb(Random.nextInt(255) , Random.nextInt(255) , Random.nextInt(255)))

        holder.textEmoji.text =  textEmoji

        holder.textEmoji.setOnClickListener {
            // The listener gets the whole joined text, description included, not only the emoji.
            onItemEmojiClickListener.onClick(textEmoji)
        }

    }

    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val textEmoji = view.findViewById<TextView>(R.id.text_emoji)
        val lay = view.findViewById<RelativeLayout>(R.id.lay1)
    }
}
