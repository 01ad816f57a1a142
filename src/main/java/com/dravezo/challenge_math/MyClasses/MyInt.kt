/*
 * Tracks two counters, successes and total attempts, that both methods advance, and tells an
 * optional listener the outcome once the attempt count reaches two: the success callback if both
 * attempts succeeded, otherwise the failure callback with the last stored failure message.
 */
package com.dravezo.challenge_math.MyClasses

import com.dravezo.challenge_math.MyInterface.OnDocumentDeleteListener

class MyInt(
    private var deleteSuccessful: Int = 0, private var deleteCountTry: Int = 0
) {
    private var onDeleteDocumentListener: OnDocumentDeleteListener? = null
    private var exception: String = ""

    fun setOnDocumentDeleteListener(onDeleteDocumentListener: OnDocumentDeleteListener) {
        this.onDeleteDocumentListener = onDeleteDocumentListener
    }

    fun removeOnDocumentDeleteListener() {
        onDeleteDocumentListener = null
    }

    fun plusNumberSuccessful() {
        deleteSuccessful++
        deleteCountTry++
        onDeleteDocumentListener?.let { onDeleteDocumentListener ->
            if (deleteSuccessful == 2) {
                onDeleteDocumentListener.onDeleteSuccessful()
            }else if (deleteCountTry==2){
                onDeleteDocumentListener.onDeleteFailure(exception)
            }
        }
    }

    fun plusNumberFailure(message: String) {
        // Stored so a later successful second attempt can still report this failure's message.
        this.exception = message
        deleteCountTry++
        onDeleteDocumentListener?.let { onDeleteDocumentListener ->
            if (deleteCountTry == 2) {
                onDeleteDocumentListener.onDeleteFailure(message)
            }

        }
    }

}
