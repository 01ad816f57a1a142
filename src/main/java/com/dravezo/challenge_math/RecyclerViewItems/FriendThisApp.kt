/*
 * Lets chat rows with different layouts expose their message and sender flag the same way.
 */
package com.dravezo.challenge_math.RecyclerViewItems

import com.dravezo.challenge_math.Encapsulation.Message.TextMessage

interface FriendThisApp {
    fun getMessage():TextMessage
    fun getAsSender():Boolean
}
