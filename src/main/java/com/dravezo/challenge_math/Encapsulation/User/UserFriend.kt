/*
 * Pairs a friend's uid with a UserThisApp profile and the last message.
 */
package com.dravezo.challenge_math.Encapsulation.User

/**
 * countNewMessage starts at 1 and is the only mutable field.
 */
data class UserFriend(val uid:String="" ,val userThisApp: UserThisApp=UserThisApp(),
                      val lastMessage:String="",
                      val d:Long?=System.currentTimeMillis(),
                      var countNewMessage: Int =1)
