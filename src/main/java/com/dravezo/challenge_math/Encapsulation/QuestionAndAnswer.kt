/*
 * Immutable pairing of a question string with currentAnswer, with no defaults and no Serializable.
 */
package com.dravezo.challenge_math.Encapsulation

data class QuestionAndAnswer(
    val question: String,
    val currentAnswer: String
)
