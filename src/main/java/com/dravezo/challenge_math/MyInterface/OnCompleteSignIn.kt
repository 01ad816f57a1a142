/*
 * Sign-in outcome callback: success takes nothing, cancellation takes a message string.
 */
package com.dravezo.challenge_math.MyInterface

interface OnCompleteSignIn {
    fun onSuccessful()
    fun onCancel(message : String)
}
