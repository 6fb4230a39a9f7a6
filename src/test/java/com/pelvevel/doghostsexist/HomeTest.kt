/*
 * Robolectric tests of Home and the work behind it: the live readings, ghosts spawning only while
 * Home is resumed and then expiring, ghosts speaking through text-to-speech, the voice data and
 * engine error paths, and the Room word store being seeded, marked and refilled. They also cover
 * the guide menu, the Play services error dialog, and a new messaging token stored and written to
 * the database. watchUnused observes the DAO's LiveData, and onWorker runs a block on a new thread
 * and waits for it to end.
 */
package com.pelvevel.doghostsexist

import android.content.Context
import android.speech.tts.TextToSpeech
import android.view.WindowManager
import android.widget.TextView
import app.registry.TypeCapture
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.pelvevel.doghostsexist.fcm.FcmMessagingService
import com.pelvevel.doghostsexist.room.DatabaseHolder
import com.squareup.otto.Subscribe
import bus.EventBus
import commands.NecromancerCommand
import events.Analytics
import events.GhostEvent
import gcm.getRegistrationId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import scopes.WordEntry

@RunWith(RobolectricTestRunner::class)
class HomeTest
{
	private val dao get() = DatabaseHolder.INST.getDatabase().getWordDao()

	/** The words not spoken yet, as Room's LiveData last gave them. */
	private fun watchUnused(): () -> List<WordEntry>?
	{
		var words: List<WordEntry>? = null
		// observeForever needs no lifecycle and this observer is never removed, so the returned
		// getter follows every later change in the test.
		dao.getAll().observeForever { words = it }
		return { words }
	}

	private fun onWorker(work: () -> Unit) = Thread(work).apply { start(); join() }

	@Test
	fun homeShowsLiveReadings()
	{
		val home = launchHome().get()
		assertTrue(home.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
		GhostKeeper.INST.stop()
		GhostKeeper.INST.setCPS(2f)
		idle(16)
		// 2 counts per second times 60 shows as 120 CPM.
		assertEquals("120 CPM", home.label(R.id.geigerCPM))
		assertEquals("0.684 µSv/h", home.label(R.id.geigerSieverts))
		assertTrue(home.label(R.id.emf).matches(Regex("\\d+\\.\\d mG")))
	}

	@Test
	fun destroyedHomeStopsRefreshingTheReadings()
	{
		val home = launchHome().pause().stop().destroy().get()
		GhostKeeper.INST.setCPS(2f)
		idle(100)
		// After destroy the label keeps its old text instead of the 120 CPM a live screen would
		// show.
		assertNotEquals("120 CPM", home.label(R.id.geigerCPM))
	}

	@Test
	fun ghostsComeAndGoWhileHomeIsResumed()
	{
		val home = launchHome()
		GhostKeeper.INST.getGhosts().clear()
		val events = mutableListOf<GhostEvent>()
		EventBus.INST.getBus().register(object { @Subscribe fun on(event: GhostEvent) { events.add(event) } })
		// With nextSpawnTime at 0, a ghost appears within the next second while Home is resumed.
		ReflectionHelpers.setField(GhostKeeper.INST, "nextSpawnTime", 0L)
		idle(1000)
		val ghosts = GhostKeeper.INST.getGhosts()
		assertTrue(ghosts.isNotEmpty())
		assertEquals(GhostEvent.GHOST_ADDED, events.first())
		val size = app.resources.getDimensionPixelSize(R.dimen.ghost_body_size) + app.resources.getDimensionPixelOffset(R.dimen.ghost_body_radius)
		// The ghost bitmap's width is the body size plus the body radius, in pixels.
		assertEquals(size, ghosts[0].bitmap.width)
		// The counts follow the ghosts' moods: 0.3 plus their weights, give or take 0.075
		idle(3000)
		val weight = mapOf(Ghost.Mood.HAPPY to 0.6366667f, Ghost.Mood.NEUTRAL to 0.955f, Ghost.Mood.MAD to 1.2733333f)
		// With one MAD ghost, for example, the expected count is 0.3 + 1.2733333 = 1.5733333,
		// within 0.0751.
		assertEquals(0.3f + ghosts.map { weight.getValue(it.mood) }.sum(), GhostKeeper.INST.getCPS(), 0.0751f)

		home.pause()
		val count = ghosts.size
		ReflectionHelpers.setField(GhostKeeper.INST, "nextSpawnTime", 0L)
		idle(3000)
		// While Home is paused, no ghost is added even though a spawn is due.
		assertEquals(count, ghosts.size)

		GhostKeeper.INST.getGhosts().clear()
		GhostKeeper.INST.onNecromancerCommand(NecromancerCommand.AddGhostCommand("Brief", Ghost.Mood.MAD, 1000))
		Thread.sleep(1100)
		// events is cleared before getGhosts is called, so the GHOSTS_CLEARED asserted below must
		// be posted by that call when it drops the expired 1000 ms ghost.
		events.clear()
		assertTrue(GhostKeeper.INST.getGhosts().isEmpty())
		assertEquals(listOf(GhostEvent.GHOSTS_CLEARED), events)
	}

	@Test
	fun addedGhostSpeaksWordsUntilCleared()
	{
		val (home, tts) = homeWithTts()
		idle(500)
		GhostKeeper.INST.onNecromancerCommand(NecromancerCommand.AddGhostCommand("Speaker", Ghost.Mood.MAD, 120000))
		var peak = 0f
		idleUntil {
			// Records the highest EMF reading seen while waiting for two spoken words.
			peak = maxOf(peak, home.label(R.id.emf).removeSuffix(" mG").toFloat())
			tts.spokenTextList.size >= 2
		}
		val word = tts.spokenTextList.last()
		assertEquals(word, home.label(R.id.evp))
		assertTrue("EMF spiked to $peak", peak > 4f)
		val unused = watchUnused()
		// The spoken word gets marked as used in the store, so it drops out of the unused list.
		idleUntil { unused()?.none { it.word == word } == true }

		Analytics.track(Analytics.GHOSTS_CLEARED)
		// Otto delivers GHOSTS_CLEARED during the post, so the EVP label is already empty here.
		assertEquals("", home.label(R.id.evp))
		val spoken = tts.spokenTextList.size
		idle(31000)
		assertEquals(spoken, tts.spokenTextList.size)
	}

	@Test
	fun voiceDataMissingAsksToInstallAndEngineErrorToasts()
	{
		installHost()
		val home = launchHome().get()
		val check = shadowOf(home).nextStartedActivityForResult
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.action)
		// A failed voice data check makes Home start the install activity for a result.
		shadowOf(home).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null)
		val install = shadowOf(home).nextStartedActivityForResult
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, install.intent.action)

		// A passing result creates the engine; an init error then shows the toast.
		shadowOf(home).receiveResult(install.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null)
		shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.ERROR)
		assertEquals(home.getString(R.string.Unable_to_initialize_Text_to_Speech_on_the_device_PERIOD), ShadowToast.getTextOfLatestToast())
	}

	@Test
	fun wordStoreIsSeededMarkedAndRefilled()
	{
		val res = app.resources
		val all = listOf(R.array.names, R.array.verbs, R.array.nouns, R.array.phrases).flatMap { res.getStringArray(it).toList() }
		val unused = watchUnused()
		// The store is seeded with every name, verb, noun and phrase, all unused; sorting lets the
		// lists compare regardless of order.
		idleUntil { unused()?.size == all.size }
		assertEquals(all.sorted(), unused()!!.map { it.word }.sorted())

		val used = unused()!![0]
		// Saving one word with state 1 removes it from the unused list, matched by id.
		onWorker { dao.save(used.apply { state = 1 }) }
		idleUntil { unused()!!.size == all.size - 1 }
		assertFalse(unused()!!.any { it.id == used.id })

		// Once every word was spoken, Home's observer refills the list
		onWorker { unused()!!.forEach { dao.save(it.apply { state = 1 }) } }
		idleUntil { unused()!!.isEmpty() }
		// With every word used, launching Home resets all of them to unused.
		launchHome()
		idleUntil { unused()!!.size == all.size }
	}

	@Test
	fun guideOpensFromTheMenu()
	{
		val home = launchHome().get()
		shadowOf(home).clickMenuItem(R.id.action_ghost_guide)
		idle()
		val guide = ShadowDialog.getLatestDialog()
		assertTrue(guide.isShowing)
		assertEquals(home.getString(R.string.guide_text), guide.findViewById<TextView>(android.R.id.message)!!.text.toString())
	}

	@Test
	fun playServicesMissingShowTheirErrorDialog()
	{
		installHost()
		val home = launchHome().get()
		// Without Play services Home shows an error dialog but keeps running.
		assertTrue(ShadowDialog.getLatestDialog().isShowing)
		assertFalse(home.isFinishing)
	}

	@Test
	fun newTokenIsStoredAndRegisteredWithTheServerTime()
	{
		Robolectric.buildService(FcmMessagingService::class.java).create().get().onNewToken("token-1")
		assertEquals("token-1", app.getRegistrationId())
		// The token is stored together with app version 33 in the Home preferences.
		assertEquals(33, app.getSharedPreferences("Home", Context.MODE_PRIVATE).getInt("appVersion", 0))

		var seen: Map<String, Long>? = null
		FirebaseDatabase.getInstance().reference.child("User").addValueEventListener(object : ValueEventListener
		{
			override fun onDataChange(snapshot: DataSnapshot) { seen = snapshot.getValue(object : TypeCapture<HashMap<String, Long>>() {}) }
			override fun onCancelled(error: DatabaseError) {}
		})
		idleUntil { seen?.containsKey("token-1") == true }
		// The stored value is a server timestamp in milliseconds, expected within a minute of now.
		assertTrue(System.currentTimeMillis() - seen!!.getValue("token-1") in 0..60000)
	}
}
