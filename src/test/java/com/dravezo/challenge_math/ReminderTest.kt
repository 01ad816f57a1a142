/*
 * Runs the reminder job that SplashScreen schedules, the way the system would. scheduledJob opens
 * and closes the splash and returns the one pending job. run builds the job's service, makes
 * JobParameters by reflection and calls onStartJob, then returns whatever is posted under
 * notification id 0. Two things decide whether a reminder appears: the stored time of the last
 * reminder, and whether the app is in front. Sign-in and online state decide between a challenge
 * and a greeting.
 */
package com.dravezo.challenge_math

import android.app.Notification
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import com.dravezo.challenge_math.Activity.FindChallengerActivity
import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Job 31: the reminder job the splash schedules, run when due; its notification and the tap. */
class ReminderTest : NotificationsTest() {
    /**
     * The preference holding the time of the last posted reminder. The tests remove it or
     * back-date it to steer the three-day limit.
     */
    private val lastKey = "key_last_published_notification"

    /** The user opens the app (the splash schedules the job) and leaves it. */
    private fun scheduledJob(): JobInfo {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup()
        // Five seconds of looper time, so that the splash's delayed work, including the
        // scheduling, runs.
        idle(5000)
        splash.pause().stop().destroy()
        // Drains every activity start the splash queued. The loop body is empty on purpose.
        while (nextStarted() != null) Unit // whatever the splash opened is closed too
        // single() fails if the splash scheduled no job or more than one.
        return app.getSystemService(JobScheduler::class.java).allPendingJobs.single()
    }

    /** Runs the job as the system does: its service, handed the job's parameters. */
    private fun run(job: JobInfo): Notification? {
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(job.service.className) as Class<JobService>).create().get()
        // Picks the JobParameters constructor with the most parameters and fills it by type. The
        // first int gets the job id, later ints get 0, booleans get false and everything else gets
        // null.
        val ctor = JobParameters::class.java.constructors.maxByOrNull { it.parameterCount }!!
        var id: Int? = job.id // the first int parameter is the job id
        val args = ctor.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> (id ?: 0).also { id = null }
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        val params = ctor.newInstance(*args.toTypedArray()) as JobParameters
        // Confirms the job id landed in the right constructor slot.
        assertEquals(job.id, params.jobId)
        // false from onStartJob means the job has no work left running. The notification therefore
        // exists once the call returns.
        assertFalse(service.onStartJob(params))
        // null when the job posted nothing under id 0.
        return notifications.getNotification(0)
    }

    @Test
    fun signedInOnlineGetsAChallengeThatOpensTheChallengeScreen() {
        signIn()
        online(true)
        val job = scheduledJob()
        // The job waits at least THREE_DAY_TIMESTAMP before running and survives a reboot.
        assertEquals(SplashScreen.THREE_DAY_TIMESTAMP, job.minLatencyMillis)
        assertTrue(job.isPersisted)
        inBackground()
        // One run in five, on average, is the offline greeting instead.
        val n = generateSequence { prefs.edit().remove(lastKey).commit(); run(job)!! }
            .take(40).first { it.channelId == "device_challenge" }
        // Found within 40 runs: lastKey is removed before each run so the three-day limit never
        // blocks.
        assertEquals("You have a new challenge", n.extras.getString(Notification.EXTRA_TITLE))
        // The tap's intent carries the challenger, and the text begins with the challenger's name.
        val challenger = tap(n).getSerializableExtra("extra_challenges_or_friend") as UserThisApp
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT)!!.startsWith(challenger.name + " from "))
        // The tap lands on MainActivity, which forwards to the find screen with the notification
        // type "challenge" and the same challenger.
        launch(MainActivity::class.java, tap(n))
        val started = nextStarted()!!
        assertEquals(FindChallengerActivity::class.java.name, started.component!!.className)
        assertEquals("challenge", started.getStringExtra(SplashScreen.TYPE_NOTIFICATION))
        assertEquals(challenger, started.getSerializableExtra("extra_challenges_or_friend"))
        val find = launch(FindChallengerActivity::class.java, started)
        // The find screen opens straight on the challenger's details.
        assertTrue(find.findViewById<android.view.View>(R.id.lay_parent_challenges_details).isShown)
        assertEquals(challenger.name, find.findViewById<android.view.View>(R.id.view_details_challenge).findViewById<android.widget.TextView>(R.id.name_user).text)
    }

    @Test
    fun offlineGetsAGreetingThatOpensHome() {
        // Not a first open, with a stored name. The offline greeting is addressed by that name.
        prefs.edit().putBoolean(SplashScreen.KEY_FIRST_OPEN, false).putString("name", "Sara").commit()
        online(false)
        val job = scheduledJob()
        inBackground()
        val n = run(job)!!
        assertEquals("Hello Sara \uD83D\uDC4B", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("device", n.channelId)
        val home = launch(MainActivity::class.java, tap(n))
        assertFalse(home.isFinishing)
        // The greeting's tap stays on the home screen and starts nothing further.
        assertNull(nextStarted())
    }

    @Test
    fun atMostOneReminderInThreeDaysAndNoneWhileTheAppIsInFront() {
        val job = scheduledJob()
        launch(MainActivity::class.java) // in front
        // With the app in front, nothing is posted and the last-reminder time is not written.
        assertNull(run(job))
        assertFalse(prefs.contains(lastKey))
        inBackground()
        val fourDaysAgo = System.currentTimeMillis() - 4 * 86_400_000L
        // Two days ago is inside the three-day limit, so the next run posts nothing.
        prefs.edit().putLong(lastKey, fourDaysAgo + 2 * 86_400_000L).commit() // two days ago
        assertNull(run(job))
        // Four days ago is outside the limit. The run posts a greeting and moves lastKey forward
        // to now.
        prefs.edit().putLong(lastKey, fourDaysAgo).commit()
        assertEquals("device", run(job)!!.channelId)
        assertTrue(prefs.getLong(lastKey, 0) > fourDaysAgo)
    }
}
