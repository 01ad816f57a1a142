package com.dravezo.challenge_math

/**
 * Evaluates a generated question: whole numbers joined by + - * / ^, with no spaces or brackets.
 * ^ binds tightest (right to left), then * and /, then + and - (both left to right). Division is
 * real, so "7/2" gives 3.5.
 */
object OpratorResult {

    fun eval(expression: String): Double {
        var index = 0

        fun number(): Double {
            val start = index
            while (index < expression.length && expression[index].isDigit()) index++
            return expression.substring(start, index).toDouble()
        }

        fun power(): Double {
            val base = number()
            if (index < expression.length && expression[index] == '^') {
                index++
                return Math.pow(base, power())
            }
            return base
        }

        fun product(): Double {
            var result = power()
            while (index < expression.length && (expression[index] == '*' || expression[index] == '/')) {
                val operator = expression[index++]
                val right = power()
                result = if (operator == '*') result * right else result / right
            }
            return result
        }

        var result = product()
        while (index < expression.length && (expression[index] == '+' || expression[index] == '-')) {
            val operator = expression[index++]
            val right = product()
            result = if (operator == '+') result + right else result - right
        }
        require(index == expression.length) { "Not a question: $expression" }
        return result
    }
}
