/*
 * Declares an empty class with no properties or methods.
 */
package com.dravezo.challenge_math.MyClasses

class SignInWithFirebase {
}
