/*
 * Records a friend-request entry: a uid, a UserThisApp profile, a notification flag and a
 * timestamp.
 */
package com.dravezo.challenge_math.Encapsulation.User

/**
 * All fields are val, so changing newNotification means making a new instance with copy().
 */
data class UserRequestFriend( val uidFriendRequest:String="" ,
                              val userThisApp: UserThisApp=UserThisApp(),
                              val newNotification:Boolean=true,
                              val date:Long=System.currentTimeMillis()
                            )
