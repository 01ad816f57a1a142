/*
 * Callback invoked with the non-null text of a message being sent.
 */
package com.dravezo.challenge_math.MyInterface

interface OnMessageSendListener {
    fun onMessageSend(text: String)
}
