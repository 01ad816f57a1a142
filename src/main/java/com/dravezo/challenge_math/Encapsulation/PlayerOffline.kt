/*
 * Serializable, mutable player state: image int, nullable name, two help counters, an answer list
 * and degForLevel.
 */
package com.dravezo.challenge_math.Encapsulation

import java.io.Serializable

data class PlayerOffline(
    var imageUser: Int,
    var nameUser: String?,
    var helpSwap: Int,
    var helpHalf: Int,
    var arrayAnswer: ArrayList<String>,
    var degForLevel: Int
): Serializable{
    companion object {
        /**
         * Lives in the companion, so all instances share it; null until assigned, and not written
         * out when a player is serialized.
         */
        var arrayQuestion: ArrayList<QuestionAndAnswer>? = null
    }
}
