/*
 * Sends FCM pushes to FcmMessagingService as RemoteMessages whose DoGhostsExists value is a JSON
 * command. Command 0 adds a ghost and command 1 speaks words. The first test also checks that a
 * message without that key is ignored, and that an unknown command or text that is not JSON
 * throws. The second test starts Home with a working TTS engine and checks that pushed words are
 * spoken ahead of a ghost's words.
 */
package com.pelvevel.doghostsexist

import android.os.Bundle
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import com.pelvevel.doghostsexist.fcm.FcmMessagingService
import commands.NecromancerCommand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import scopes.WordEntry

@RunWith(RobolectricTestRunner::class)
class PushTest
{
	// The service is built and created once per test instance, on the first push.
	private val service by lazy { Robolectric.buildService(FcmMessagingService::class.java).create().get() }

	private val users = FirebaseDatabase.getInstance().reference.child("User")

	private fun push(command: String) = service.onMessageReceived(RemoteMessage(Bundle().apply { putString("DoGhostsExists", command) }))

	@Test
	fun pushedAddGhostCommandAddsAGhostAndBadInputFails()
	{
		// The ghost list is cleared and the log size recorded so that the checks below count only
		// what these pushes add.
		GhostKeeper.INST.getGhosts().clear()
		val entries = MessageLog.INST.snapshot().size
		push("""{"command":0,"data":{"name":"Casper","mood":1,"lifeSpan":60000}}""")
		idle()
		val ghost = GhostKeeper.INST.getGhosts().single()
		assertEquals(Ghost.Mood.NEUTRAL, ghost.mood)
		// The lifeSpan pushed is 60000 ms; the range leaves up to 10 s for the life already used
		// by the time of the check.
		assertTrue(ghost.remainingLife in 50000..60000)
		assertEquals(MessageLog.Direction.RECEIVED, MessageLog.INST.snapshot().last().first)

		// A message without the DoGhostsExists key adds no log entry, so the log grows by one,
		// from the first push only.
		service.onMessageReceived(RemoteMessage(Bundle().apply { putString("other", "x") }))
		idle()
		assertEquals(entries + 1, MessageLog.INST.snapshot().size)

		for ((input, message) in listOf("""{"command":7,"data":{}}""" to "Unknown command when creating NecromancerCommand. Received: 7",
		   "not json" to "Error parsing command: not json"))
		{
			// Each bad input throws IllegalStateException straight from onMessageReceived, and its
			// message names the input.
			assertEquals(message, assertThrows(IllegalStateException::class.java) { push(input) }.message)
		}
	}

	@Test
	fun pushedWordsAreSpokenBeforeTheOthers()
	{
		val (home, tts) = homeWithTts()
		// The push is held back until Home has loaded its dictionary, read by reflection, so the
		// spoken words are not affected by a dictionary still loading.
		idleUntil { ReflectionHelpers.getField<List<WordEntry>>(home, "dictionary").isNotEmpty() }
		push("""{"command":1,"data":{"msg":["first","second"]}}""")
		push("""{"command":0,"data":{"name":"Speaker","mood":2,"lifeSpan":120000}}""")
		idleUntil { tts.spokenTextList.size >= 2 }
		// The two pushed words are spoken first and in reverse order, second then first.
		assertEquals(listOf("second", "first"), tts.spokenTextList.take(2))
	}
}
