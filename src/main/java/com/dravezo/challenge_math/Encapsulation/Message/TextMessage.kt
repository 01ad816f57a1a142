/*
 * Implements Message as a data class whose defaults allow construction with no arguments.
 */
package com.dravezo.challenge_math.Encapsulation.Message

import com.dravezo.challenge_math.MyInterface.Message

/**
 * d and e each read the clock separately, so they can differ slightly.
 */
data class TextMessage(
    override val t: String = "",
    override val u: String = "",
    override val p: String = "text",
    override val d: Long = System.currentTimeMillis(),
    override val e: Long =System.currentTimeMillis(),
    override var m: Int = 1
) : Message
