package com.pelvevel.doghostsexist

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import commands.NecromancerCommand
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

/**
 * Alone in its class: Robolectric clears background loopers between tests, and with them the
 * refresh that the sync manager schedules once at App start.
 */
@RunWith(RobolectricTestRunner::class)
class RecipientsTest
{
	private val users = FirebaseDatabase.getInstance().reference.child("User")

	@Test
	fun usersSeenInTheLastDayAreTheRecipients()
	{
		val server = sendServer()
		fun recipients(request: Int) = JSONObject(server.requests()[request]).getJSONArray("registration_ids").toString()
		val day = 24 * 3600 * 1000L
		users.child("fresh").setValue(ServerValue.TIMESTAMP)
		users.child("stale").setValue(System.currentTimeMillis() - day - 60000)
		GhostSyncManager.INST.sendSpeakAsync(NecromancerCommand.SpeakCommand(listOf("boo")))
		idleUntil { server.requests().isNotEmpty() }
		assertEquals("""["fresh"]""", recipients(0))

		// The refresh 60 s on drops a user whose last sighting has turned a day old: sending then waits
		users.child("fresh").setValue(System.currentTimeMillis() - day + 500)
		Thread.sleep(1000)
		idle(61000)
		repeat(5) { Thread.sleep(50); idle() }
		GhostSyncManager.INST.sendSpeakAsync(NecromancerCommand.SpeakCommand(listOf("boo")))
		repeat(10) { idle(500); Thread.sleep(20) }
		assertEquals(1, server.requests().size)

		// Each refresh moves the listener to its new query, so a write reaches it once
		var heard = 0
		Timber.plant(object : Timber.Tree() { override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { if (message.startsWith("Retrieved")) heard++ } })
		users.child("back").setValue(ServerValue.TIMESTAMP)
		idleUntil { server.requests().size == 2 }
		assertEquals("""["back"]""", recipients(1))
		assertEquals(1, heard)
	}
}
