/*
 * Robolectric tests of app start-up. The first covers the App singleton, its flags, an active
 * coroutine scope, a running WebHelper thread, and bus subscribers reacting to a posted add-ghost
 * command. The second checks that the necromancer menu entry follows the NecromancerMode
 * preference only once App.onCreate has read it, and that choosing the entry starts CommandScreen.
 */
package com.pelvevel.doghostsexist

import android.content.Context
import androidx.appcompat.view.menu.MenuBuilder
import bus.EventBus
import com.pelvevel.doghostsexist.ui.CommandScreen
import commands.NecromancerCommand
import entrypoint.EntryPoints
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scopes.ScopeProvider

@RunWith(RobolectricTestRunner::class)
class AppTest
{
	@Test
	fun appStartsWithItsSettingsAndSingletons()
	{
		assertSame(app, App.getInstance())
		assertTrue(app.isGooglePlayCapable())
		assertFalse(app.isNecromancerMode())
		assertTrue(EntryPoints.getEntryPoint(app, ScopeProvider::class.java).scope.isActive)
		assertTrue(Thread.getAllStackTraces().keys.any { it.name == "WebHelper" })

		// The ghost keeper and the message log hear commands on the bus
		EventBus.INST.getBus().post(NecromancerCommand.AddGhostCommand("Casper", Ghost.Mood.HAPPY, 60000))
		// Otto delivers during post on the same thread, so the keeper and the log already reflect
		// the command here.
		assertTrue(GhostKeeper.INST.hasGhosts())
		assertTrue(MessageLog.INST.snapshot().single().second.endsWith(" | AddGhostCommand(name=Casper, mood=HAPPY, lifeSpan=60000)"))
	}

	@Test
	fun necromancerModeShowsTheCommandEntry()
	{
		fun commandEntryShows() = launchHome().get().let { home ->
			val menu = MenuBuilder(home)
			home.onCreateOptionsMenu(menu)
			home.onPrepareOptionsMenu(menu)
			menu.findItem(R.id.action_necromancer).isVisible
		}
		assertFalse(commandEntryShows())

		app.getSharedPreferences("DoGhostsExistPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("NecromancerMode", true).commit()
		// Writing the preference alone changes nothing; app.onCreate must read it again before the
		// menu shows the entry.
		assertFalse(commandEntryShows())
		app.onCreate()
		assertTrue(commandEntryShows())

		val home = launchHome().get()
		shadowOf(home).clickMenuItem(R.id.action_necromancer)
		assertEquals(CommandScreen::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
	}
}
