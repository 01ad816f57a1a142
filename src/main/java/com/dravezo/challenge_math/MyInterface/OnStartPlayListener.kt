/*
 * Callback that starts play with a time and a difficulty, both integers.
 */
package com.dravezo.challenge_math.MyInterface

interface OnStartPlayListener {
    fun onStartPlay(
        time: Int,
        difficult: Int
    )
}
