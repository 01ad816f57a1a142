/*
 * Produces made-up opponent profiles for a challenge, with random language, gender, name, picture
 * number and country. The single shared instance reads the two country lists from the first
 * caller's context and blanks part of the Arabic last-name list once in its initializer. getUser
 * picks the language, then calls getName, which sets the isMan flag; getUser then reads that flag
 * to fill the gender-dependent fields, so the two calls must stay in that order.
 */
package com.dravezo.challenge_math.ViewPagerFragmentsOnline.FindChallengeToPlay

import android.content.Context
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.R
import kotlin.random.Random

class RandomChallenge private constructor(context: Context?) {

    companion object{
        private var instance : RandomChallenge? = null

        /**
         * The context is used only on the first call, when the country resource arrays are loaded;
         * later calls return the existing instance and ignore their argument.
         */
        fun getInstance(context: Context?): RandomChallenge {
            if (instance == null){
                instance = RandomChallenge(context)
            }
            return instance!!
        }
    }

    private var isMan = true
    private var isEnglish = true
    private val arrayFirstNameWoman = arrayOf("شيماء","خديجة","مريم","الاء","رنا","فاطمة","صفية","نهلة","الطاف","نجات","خولة",
        "ربا","صفيه","فوزيه","عائشة","مروة","وفاء","هيفا","عبير","رغد","مها","سلوى","ماريه","افنان","فيروز","فردوس","سهى","خلود","اروى",
        "رقية","علياء","هلا","شهد","شذى","مودة","ابتهال","امل","لطيفة","عليمة","هاجر","اميرة","تالة","ثراء","دارا","دانة","ريماس",
        "منال","نوال","سهام","سارة","شروق","هدى","نسمه","نوال","علوم")

    private val arrayFirstNameMan = arrayOf("محمد","احمد","مصطفى","انس","غيث","ليث","سلمان","اسامة","يونس","يوسف","حمزة","وليد",
        "حميد","عبد الله","عبد العزيز","عبد الرحمن","عبد المجيد","مهند","عمر","علي","موسى","صادق","مروان","ماهر","طه","امجد","يحيى",
        "فهد"
    )

    private val arrayLastName = arrayOf("محمد","احمد","مصطفى","انس","ليث","سلمان","اسامة","يونس","يوسف","حمزة","وليد",
        "حميد","عبد الله","عبد العزيز","عبد الرحمن","عبد المجيد","مهند","عمر","علي","موسى","صادق",
        "مروان","ماهر","علاء","طه","امجد","يحيى","راشد","صقر","نزار","صهيب","معمر","زيد","زياد","نصر","صابر","امين","خالد","عمار","هيثم","فهد")


    // English names ...
    private val arrayFirstNameManEnglish : Array<String> = arrayOf("Oliver","Jake","Noah","James","Jack","Connor","Liam","John","Harry","Callum","Mason","Robert","Jacob","Jacob","Jacob","Michael","Charlie","Kyle","William","William","Thomas","Joe","Ethan","David","George","Reece","Michael","Richard","Oscar","Rhys","Alexander","Joseph","James","Charlie","James",
    "Charles","William","Damian","Daniel","Thomas")
    private val arrayFirstNameWomanEnglish : Array<String> = arrayOf("Amelia","Margaret","Emma","Mary","Olivia","Samantha","Olivia","Patricia","Isla","Bethany","Sophia","Jennifer","Emily","Elizabeth","Isabella","Elizabeth","Poppy","Joanne","Ava","Linda","Ava","Megan","Mia","Barbara","Isabella","Victoria","Emily","Susan"
    ,"Jessica","Lauren","Abigail","Margaret","Lily","Michelle"
    ,"Madison","Jessica","Sophie","Tracy","Charlotte","Sarah")


    private var arrayCountryPath : Array<String> = context!!.resources.getStringArray(R.array.country_arabic_random)
    private var arrayCountryPathEnglish : Array<String> = context!!.resources.getStringArray(R.array.country_english_random)

    /**
     * The range 0..size/2 is inclusive, so the 41 last names give 21 passes; indexes can repeat,
     * so at most 21 entries become empty, and this happens once per process.
     */
    init {
        // blank out random last names so some names come without one
        for (i in 0..arrayLastName.size / 2) {
            arrayLastName[Random.nextInt(arrayLastName.size)] = ""
        }
    }

    fun getUser() : UserThisApp{

        // Each call has an even chance of producing an English or an Arabic profile, and this flag
        // also chooses the country list below.
        isEnglish = arrayOf(true,false).random(Random)

        val name = getName()
        // isMan holds the gender set by getName just above, so this stores "true" or "false" text.
        val isPlayOnline = "$isMan"
        val userUid = System.currentTimeMillis().toString()
        // Men get a number from 32 to 58 and women one from 0 to 31, because the upper bound of
        // nextInt is exclusive.
        val image = if (isMan) Random.nextInt(32,59).toString() else (Random.nextInt(32)).toString()
        val countryCodeLocation = if (isEnglish)arrayCountryPathEnglish.random(Random) else arrayCountryPath.random(Random)
        val userPath = ""


        return UserThisApp(isPlayOnline,userUid,image,name,userPath,countryCodeLocation)
    }

    private fun getName() : String{
        // last_name :
        val secondName = if (isEnglish) ""// English names sometime don't have last name
            else arrayLastName.random(Random)

        // Set name :
        var firstName: String?
        do {
            // Values 0 and 2 give a woman and 1 gives a man, so about two profiles in three are
            // female.
            val value = Random.nextInt(3)
            firstName = if ((value % 2) == 0) { // woman
                isMan = false
                if (isEnglish) arrayFirstNameWomanEnglish.random(Random) else arrayFirstNameWoman.random(Random)
            } else {
                isMan = true
                if (isEnglish) arrayFirstNameManEnglish.random(Random) else arrayFirstNameMan.random(Random)
            }
        }while ( firstName == secondName)


        // An empty last name still leaves a trailing space, for example "Emma ".
        return "$firstName $secondName"
    }

}
