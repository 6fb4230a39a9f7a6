/*
 * Robolectric tests of CommandScreen's tabs and of what its fragments send to a test send server.
 * sentCommand registers a user in the Firebase database with the server timestamp, runs the UI
 * steps, waits for the one request, checks that the user is among registration_ids, and returns
 * the DoGhostsExists command object. The last test sends to a wrong address and checks that
 * nothing is logged or retried.
 */
package com.pelvevel.doghostsexist

import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.pelvevel.doghostsexist.ui.CommandScreen
import commands.NecromancerCommand
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommandTest
{
	// Built on first use and then shared by every helper within one test.
	private val screen by lazy { Robolectric.buildActivity(CommandScreen::class.java).setup().get() }

	private fun fragment(id: Int) = screen.supportFragmentManager.findFragmentById(id)!!.requireView()

	private fun visibilities() = listOf(R.id.addGhostFrag, R.id.speakFrag, R.id.loggerFrag).map { fragment(it).visibility }

	private fun click(id: Int) = screen.findViewById<View>(id).performClick()

	/** The DoGhostsExists command of the one request the server got, once it came. */
	private fun sentCommand(user: String, send: () -> Unit): JSONObject
	{
		val server = sendServer()
		FirebaseDatabase.getInstance().reference.child("User").child(user).setValue(ServerValue.TIMESTAMP)
		idle()
		send()
		// Waits until the server has recorded a request; single() below fails if more than one
		// arrived.
		idleUntil { server.requests().isNotEmpty() }
		val request = JSONObject(server.requests().single())
		assertTrue(request.getJSONArray("registration_ids").toString().contains("\"$user\""))
		return request.getJSONObject("data").getJSONObject("DoGhostsExists")
	}

	@Test
	fun tabsSwitchFragmentsAndTheLogTabAlertsOnNewEntries()
	{
		val selector = screen.findViewById<View>(R.id.selector)
		val logTab = screen.findViewById<TextView>(R.id.logTab)
		assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), visibilities())

		click(R.id.speakTab)
		idle(200)
		assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), visibilities())
		assertTrue(selector.width > 0)
		// The selector moves one tab width per tab index: speak is index 1, so translationX equals
		// one width, and the log tab at index 2 gives twice that.
		assertEquals(selector.width.toFloat(), selector.translationX)

		val color = logTab.currentTextColor
		MessageLog.UpdateNotifier.postUpdate()
		// An update to the log while another tab is shown changes the log tab's text color.
		idleUntil { logTab.currentTextColor != color }

		click(R.id.logTab)
		idle(1000)
		assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), visibilities())
		assertEquals(selector.width * 2f, selector.translationX)
		val shown = logTab.currentTextColor
		MessageLog.UpdateNotifier.postUpdate()
		idle(100)
		// While the log tab is shown, an update leaves its color unchanged.
		assertEquals(shown, logTab.currentTextColor)
	}

	@Test
	fun addGhostCommandGoesToRecentUsers()
	{
		val name = fragment(R.id.addGhostFrag).findViewById<EditText>(R.id.addGhostName)
		val command = sentCommand("phone-a") {
			name.setText("Casper")
			fragment(R.id.addGhostFrag).findViewById<Spinner>(R.id.addGhostMoodSpinner).setSelection(2)
			fragment(R.id.addGhostFrag).findViewById<SeekBar>(R.id.addGhostLifeSpanSeekBar).progress = 50
			// Progress 50 is sent as 142500 ms, which is 2 min 22.5 sec, and the label drops the
			// half second.
			assertEquals("2 min 22 sec", fragment(R.id.addGhostFrag).findViewById<TextView>(R.id.addGhostLifespanTimeLabel).text.toString())
			click(R.id.addGhostAddButton)
			assertEquals("", name.text.toString())
		}
		assertEquals(0, command.getInt("command"))
		val data = command.getJSONObject("data")
		assertEquals("Casper", data.getString("name"))
		// Spinner position 2 is sent as mood 2, and the log shows it as MAD.
		assertEquals(2, data.getInt("mood"))
		assertEquals(142500L, data.getLong("lifeSpan"))
		// The SENT log entry can come after the request, so the test waits for it.
		idleUntil { MessageLog.INST.snapshot().any { it.first == MessageLog.Direction.SENT } }
		assertTrue(MessageLog.INST.snapshot().last().second.endsWith(" | AddGhostCommand(name=Casper, mood=MAD, lifeSpan=142500)"))
	}

	@Test
	fun speakCommandDropsEmptyWords()
	{
		val command = sentCommand("phone-b") {
			click(R.id.speakTab)
			fragment(R.id.speakFrag).findViewById<EditText>(R.id.speakWords).setText("boo\n\nget out")
			click(R.id.speakButton)
		}
		assertEquals(1, command.getInt("command"))
		// The blank middle line is not sent, so three split entries become two words.
		assertEquals("""["boo","get out"]""", command.getJSONObject("data").getJSONArray("msg").toString())
	}

	@Test
	fun failedSendIsDroppedWithoutLogEntry()
	{
		val server = sendServer()
		// Sends go to a path the server does not serve, so the request fails.
		pointAt(server.url().replace("/fcm/send", "/nowhere"))
		FirebaseDatabase.getInstance().reference.child("User").child("phone-c").setValue(ServerValue.TIMESTAMP)
		val entries = MessageLog.INST.snapshot().size
		GhostSyncManager.INST.sendSpeakAsync(NecromancerCommand.SpeakCommand(listOf("boo")))
		repeat(20) { idle(100); Thread.sleep(50) }
		// Not retried either: the right address gets nothing
		pointAt(server.url())
		repeat(20) { idle(100); Thread.sleep(50) }
		assertEquals(entries, MessageLog.INST.snapshot().size)
		assertTrue(server.requests().isEmpty())
	}
}
