/*
 * Click callback that passes a nullable text string for a Lottie item.
 */
package com.dravezo.challenge_math.MyInterface

interface OnLottieClickListener {
    fun onClick(text: String?)
}
