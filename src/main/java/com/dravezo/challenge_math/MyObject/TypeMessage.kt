/*
 * String constants naming message types, "text" and "image", for comparisons elsewhere.
 */
package com.dravezo.challenge_math.MyObject

object TypeMessage {
    const val text = "text"
    const val image = "image"
}
