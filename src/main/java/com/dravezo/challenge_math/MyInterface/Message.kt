package com.dravezo.challenge_math.MyInterface

//   u -> uid
//    m -> message
//    t -> type
//    d -> millisecond date
//    e -> end interval
interface Message {
     /**
      * Only the getter allowed to return null; every other one must always give a value.
      */
     fun getU():String
     fun getM():Int
     fun getT():String
     fun getD():Long
     fun getE():Long?
     fun getP():String
}
