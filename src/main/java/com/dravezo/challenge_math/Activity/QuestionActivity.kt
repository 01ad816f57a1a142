/*
 * Generates arithmetic multiple-choice questions whose length and operators grow as the player
 * advances. onCreate reads the per-level question count and the offline flag from the intent and
 * sets the difficulty. getMathQuestion advances numberQuestion, has getMathProblem build an
 * expression from that counter, evaluates it and adds three distinct distractors through
 * getRandomNumber. cutDegree formats the answer and the distractors alike, and the shared
 * arrayRandom list keeps them unique.
 */
package com.dravezo.challenge_math.Activity

import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dravezo.challenge_math.Encapsulation.Question
import com.dravezo.challenge_math.OpratorResult
import kotlin.math.abs
import kotlin.random.Random

open class QuestionActivity : AppCompatActivity() {

    private val KEY_COUNT_OPEN_QUESTION_ACT = "count_open_question_activity"

    protected var deficualteQuestion = 1
    private var isPlayWithYourself = true

    protected var COUNT_QUESTION_IN_EVRY_LEVEL = 5
    /**
     * Starts at -1 so the first getMathQuestion call works on question 0.
     */
    protected var numberQuestion = -1

    private fun getSharedPreferences(): SharedPreferences = getSharedPreferences("SHARED_NAME", MODE_PRIVATE)

    private fun getSharedPreferencesEditor() = getSharedPreferences().edit()

    fun getCountOpenAct() = getSharedPreferences().getInt(KEY_COUNT_OPEN_QUESTION_ACT, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        COUNT_QUESTION_IN_EVRY_LEVEL =
            intent.getIntExtra(EXTRA_QUESTION_IN_EVRY_LEVEL, COUNT_QUESTION_IN_EVRY_LEVEL)

        isPlayWithYourself = intent.getBooleanExtra(MainActivity.KEY_IS_NOT_ONLINE, false)
        if (!isPlayWithYourself)
            // With difficulty 3, getMathProblem emits only + and -.
            deficualteQuestion = 3



        // Opens are counted in shared preferences only in offline play, and counting stops once
        // the stored value reaches 3.
        if (getCountOpenAct() < 3 && isPlayWithYourself)
            getSharedPreferencesEditor()!!
                .putInt(KEY_COUNT_OPEN_QUESTION_ACT, getCountOpenAct() + 1)
                .apply()

    }

    fun getMathQuestion(): Question {
        ++numberQuestion
        var question: String = getMathProblem()
        val arrayRandom: ArrayList<Any> = ArrayList()
        val result = OpratorResult.eval(question)
        // The correct answer sits first in arrayRandom, so getRandomNumber rejects any distractor
        // equal to it; isPoint gives the distractors the same decimal form as the answer.
        arrayRandom.add(cutDegree(result))

        return Question(
            question,
            getRandomNumber(
                arrayRandom,
                result - 10,
                result + 10,
                isPoint = arrayRandom[0].toString().contains(".")
            ).toString(),
            getRandomNumber(
                arrayRandom,
                result - 10,
                result + 10,
                isPoint = arrayRandom[0].toString().contains(".")
            ).toString(),
            getRandomNumber(
                arrayRandom,
                result - 10,
                result + 10,
                isPoint = arrayRandom[0].toString().contains(".")
            ).toString(),
            arrayRandom[0].toString()
        )
    }

    private fun getMathProblem(): String {
        var question = ""
        // This is the level number: with 5 questions per level, numberQuestion 7 gives 2, so the
        // first operand is below 10 and two operator/operand pairs follow.
        val sizeProblemLoop = ((numberQuestion / COUNT_QUESTION_IN_EVRY_LEVEL) + 1)
        val firstNumber = Random.nextInt(COUNT_QUESTION_IN_EVRY_LEVEL * sizeProblemLoop)
        question += firstNumber.toString()

        for (index in 0 until sizeProblemLoop) {
            // This is the slot's distance from the question's position in its level: for question
            // 7 (position 2), slot 0 has distance 2 and gets *, / or ^, while slot 1 gets + or -.
            val distance = abs((numberQuestion % COUNT_QUESTION_IN_EVRY_LEVEL) - index)
            if (distance < 2 || deficualteQuestion == 3) {
                val typeOperator = arrayOf("+", "-").random()
                question += typeOperator
                if (typeOperator != "-" || sizeProblemLoop > 2) {
                    question += Random.nextInt(COUNT_QUESTION_IN_EVRY_LEVEL * sizeProblemLoop)
                } else {
                    // In levels 1 and 2, a subtracted operand never exceeds the first number.
                    question += Random.nextInt(firstNumber + 1)
                }
            } else {
                // ^ is picked with chance 1/6 unless the difficulty is 2.
                val typeOperator = when ((Random.nextInt(1, 7) % 6 == 0 && deficualteQuestion != 2)) {
                    true -> "^"
                    else-> arrayOf("/", "*").random()
                }
                question += typeOperator
                // upper bound is exclusive: operands other than a divisor are always 1
                question += Random.nextInt(1, if(typeOperator == "/") { if (sizeProblemLoop > 2) sizeProblemLoop + 3 else 3 } else 2)
            }

        }
        return question
    }

    fun <T> getRandomNumber(
        arrayRandom: ArrayList<T>,
        from: T,
        size: T,
        isPoint: Boolean = true,
    ): T {
        var randomNumber: T
        do {
            if (from is Int) {
                // nextInt excludes size, and the loop redraws until the value is new and not "-0".
                randomNumber = Random.nextInt(from, size as Int) as T
            } else {
                randomNumber =
                    cutDegree(Random.nextDouble(from as Double, size as Double), isPoint = isPoint) as T
            }
        } while (arrayRandom.contains(randomNumber) || randomNumber == "-0")

        arrayRandom.add(randomNumber)
        return randomNumber
    }

    fun cutDegree(value: Double, isPoint: Boolean = true): String {
        val split = value.toString().split(".")
        // Truncates to one decimal: 3.75 gives "3.7", 2.04 gives "2", and -0.4 without isPoint
        // gives "-0", which getRandomNumber rejects.
        if ((".${split[1]}").toFloat() < 0.1f || (!isPoint)) {
            return split[0]
        }
        return "${split[0]}.${split[1][0]}"

    }

    companion object {
        val EXTRA_QUESTION_IN_EVRY_LEVEL = "extra_count_question_in_evry_level"
    }
}
