/*
 * Completion callback reporting whether sending a request to a user succeeded.
 */
package com.dravezo.challenge_math.MyInterface

interface OnCompleteSendRequestToUser {
    fun onCompleteListener(isSuccessful: Boolean)
}
