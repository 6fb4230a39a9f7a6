/*
 * Opens CommandScreen with an empty log, then adds one received command through the event bus and
 * one sent command through ResponseEvent. After each addition the list shows the new row without
 * any further call. Each row is checked for its label, left icon and time-stamped text. A
 * LoggerFrag added to a container in code must show the same two entries.
 */
package com.pelvevel.doghostsexist

import android.view.View
import android.widget.ListView
import android.widget.TextView
import bus.EventBus
import com.pelvevel.doghostsexist.ui.CommandScreen
import com.pelvevel.doghostsexist.ui.LoggerFrag
import commands.NecromancerCommand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageLogTest
{
	@Test
	fun logListsReceivedAndSentCommandsRefreshedOnEachEntry()
	{
		val screen = Robolectric.buildActivity(CommandScreen::class.java).setup().get()
		val list = screen.findViewById<ListView>(android.R.id.list)
		// Before anything is logged, the list has no rows and the empty text is visible.
		assertEquals(0, list.adapter.count)
		assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.emptyText).visibility)

		EventBus.INST.getBus().post(NecromancerCommand.SpeakCommand(listOf("boo")))
		GhostSyncManager.ResponseEvent.post("AddGhostCommand(name=Casper, mood=MAD, lifeSpan=60000)")
		assertEquals(2, list.adapter.count)
		// Rows follow posting order: the received SpeakCommand is row 0 and the sent
		// AddGhostCommand is row 1.
		for ((row, label, text) in listOf(Triple(0, R.string.Received, "SpeakCommand(messages=[boo])"), Triple(1, R.string.Sent, "AddGhostCommand(name=Casper, mood=MAD, lifeSpan=60000)")))
		{
			val view = list.adapter.getView(row, null, list)
			val type = view.findViewById<TextView>(R.id.type)
			assertEquals(screen.getString(label), type.text.toString())
			// Index 0 of compoundDrawables is the left drawable, which must be set for both
			// directions.
			assertNotNull(type.compoundDrawables[0])
			// The text is a 12-hour clock time followed by " | " and the command's text, for
			// example "9:05:07 PM | SpeakCommand(messages=[boo])".
			assertTrue(view.findViewById<TextView>(R.id.data).text.matches(Regex("\\d{1,2}:\\d\\d:\\d\\d [AP]M \\| " + Regex.escape(text))))
		}

		// Added to a container rather than from the layout, it shows the log in a view of its own
		val added = LoggerFrag()
		// commitNow attaches the fragment at once, so requireView works on the next line.
		screen.supportFragmentManager.beginTransaction().add(android.R.id.content, added).commitNow()
		assertEquals(2, added.requireView().findViewById<ListView>(android.R.id.list).adapter.count)
	}
}
