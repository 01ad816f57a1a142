/*
 * Pairs a message text with its sender id, both defaulting to empty.
 */
package com.dravezo.challenge_math.Activity

data class MessageAfterCurrentAnswer(val message: String = "", val senderId: String = "")
