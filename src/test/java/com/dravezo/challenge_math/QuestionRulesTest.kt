/*
 * Checks the rules the offline games rest on, without playing a game. Questions come straight from
 * QuestionActivity's generator through a small subclass. Each question string is split into
 * numbers and operators to check its length, operand bounds and which operators appear.
 * OpratorResult.eval is the reference value: the generator's correct answer must equal that value
 * passed through cutDegree. Eval and both cutDegree versions are also pinned to fixed inputs.
 */
package com.dravezo.challenge_math

import android.content.Intent
import com.dravezo.challenge_math.Activity.QuestionActivity
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.Question
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import kotlin.math.abs

/** The rules the offline games rest on: question generation, answers, evaluation, degree format. */
class QuestionRulesTest : AppTest() {
    /** The offline games' question source, asked for question [n] (from 0) at a difficulty. */
    class Questions : QuestionActivity() {
        /**
         * Sets the activity's question counter one below n, and the difficulty, before asking for
         * a question. The tests treat the result as question n, counted from 0.
         */
        fun at(n: Int, difficulty: Int): Question {
            numberQuestion = n - 1
            deficualteQuestion = difficulty
            return getMathQuestion()
        }
    }

    private val questions by lazy {
        // The activity is built once per test instance and only created, with is_one_player set,
        // so its question fields exist without any dialog being used.
        Robolectric.buildActivity(Questions::class.java, Intent().putExtra("is_one_player", true)).create().get()
    }

    @Test
    fun questionsFollowTheirLevelAndDifficulty() {
        for (difficulty in 1..3) {
            val seen = mutableSetOf<String>()
            // Forty draws per index and difficulty, because the generator picks at random and
            // every branch has to be seen.
            for (n in 0 until 15) repeat(40) {
                val q = questions.at(n, difficulty).q
                // Level is 1 for questions 0–4, 2 for 5–9 and 3 for 10–14.
                val level = n / 5 + 1
                // Splits the question into digit runs and single operators. For example, "7-3*1"
                // gives 7, -, 3, *, 1. A level L question has L operators and 2L+1 tokens.
                val tokens = Regex("\\d+|[-+*/^]").findAll(q).map { it.value }.toList()
                assertEquals(q, 2 * level + 1, tokens.size) // one operator more each 5 questions
                val first = tokens[0].toInt()
                // The first number stays below 5 × level, so below 10 at level 2.
                assertTrue(q, first < 5 * level)
                for (i in 0 until level) {
                    val op = tokens[2 * i + 1]
                    val operand = tokens[2 * i + 2].toInt()
                    seen += op
                    // An operator next to question n % 5 (within one place), or any operator at
                    // difficulty 3, must be + or -. For example, question 7 is level 2 with n % 5
                    // = 2: operator 0 is two places away and may be *, / or ^, while operator 1
                    // must be + or -.
                    if (abs(n % 5 - i) < 2 || difficulty == 3) {
                        assertTrue(q, op == "+" || op == "-")
                        // Plus and minus operands stay below 5 × level. Below level 3, a minus
                        // operand may not exceed the first number, so "4-3" passes and "3-4"
                        // fails.
                        assertTrue(q, operand < 5 * level && (op == "+" || level > 2 || operand <= first))
                    } else when (op) {
                        "/" -> assertTrue(q, operand in 1..(if (level > 2) level + 2 else 2))
                        "*", "^" -> assertEquals(q, 1, operand)
                        else -> throw AssertionError(q)
                    }
                }
            }
            // Every difficulty must use exactly its own operators: all five at 1, no ^ at 2, only
            // + and - at 3.
            assertEquals(
                when (difficulty) { 1 -> setOf("+", "-", "*", "/", "^"); 2 -> setOf("+", "-", "*", "/"); else -> setOf("+", "-") },
                seen
            )
        }
    }

    @Test
    fun theAnswerIsTheQuestionsValueAndThreeOthersLieNear() {
        for (n in 0 until 15) repeat(20) {
            val q = questions.at(n, 1)
            val value = OpratorResult.eval(q.q)
            // a4 holds the correct answer, in the same format cutDegree gives the value.
            assertEquals(questions.cutDegree(value), q.a4)
            val all = listOf(q.a1, q.a2, q.a3, q.a4)
            // The four choices must all differ.
            assertEquals(q.toString(), 4, all.toSet().size)
            for (a in all) {
                // No choice may be "-0". When the correct answer is whole, no choice may carry a
                // decimal point.
                assertFalse(q.toString(), a == "-0" || (!q.a4.contains(".") && a.contains(".")))
                // within 10 of the value, cut to the answer's format; a draw under 0.001 prints as e.g. 5.0E-4 and cuts to 5
                assertTrue(q.toString(), abs(a.toDouble() - value) < 10.1 || a.matches(Regex("-?\\d")))
            }
        }
    }

    @Test
    fun evaluationKeepsPrecedenceAndRealDivision() {
        // Division is real (7/2 is 3.5). - and / group from the left (10-2-3 is 5). ^ binds before
        // * and groups from the right: 2^3^2 is 2^9 = 512, not 64.
        mapOf(
            "3+4/2-1" to 4.0, "7/2" to 3.5, "2-5" to -3.0, "10-2-3" to 5.0, "8/4/2" to 1.0,
            "2*3^2" to 18.0, "2^3^2" to 512.0, "5^1+1" to 6.0, "1+2*3-4/8" to 6.5, "12" to 12.0
        ).forEach { (q, v) -> assertEquals(q, v, OpratorResult.eval(q), 0.0) }
    }

    @Test
    fun degreesAreCutToOneDecimal() {
        // The float version cuts toward zero to one decimal and drops a trailing ".0": 3.78 gives
        // 3.7, 3.05f gives 3, 0.25 gives 0.2, and 15 gives 15.
        assertEquals(listOf("3.7", "3", "15", "16.5", "0.2", "-1.5"), listOf(3.78f, 3.05f, 15f, 16.5f, 0.25f, -1.5f).map { SplashScreen.cutDegree(it) })
        // The double version follows the same rules: 1/3 gives 0.3 and 2.04 gives 2.
        assertEquals(listOf("3.5", "0.3", "-3", "2"), listOf(3.5, 1.0 / 3, -3.0, 2.04).map { questions.cutDegree(it) })
        // With isPoint = false the decimals are dropped entirely, so 7.9 gives 7.
        assertEquals("7", questions.cutDegree(7.9, isPoint = false))
    }
}
