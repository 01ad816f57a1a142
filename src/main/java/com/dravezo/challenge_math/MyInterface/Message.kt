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
     val u:String
     val m:Int
     val t:String
     val d:Long
     val e:Long?
     val p:String
}
