/*
 * Robolectric test of the About screen. It checks the title and the version label, then clicks
 * each of the licenses, credits and privacy buttons in turn. For each one it checks the class of
 * the started activity, launches that screen from the intent and compares its text with the
 * expected string. Finally it checks that Up is handled and that the manifest names Home as the
 * parent.
 */
package com.pelvevel.doghostsexist

import android.R.id.home
import android.widget.TextView
import androidx.core.app.NavUtils
import com.pelvevel.doghostsexist.ui.About
import com.pelvevel.doghostsexist.ui.Credits
import com.pelvevel.doghostsexist.ui.Home
import com.pelvevel.doghostsexist.ui.Licenses
import com.pelvevel.doghostsexist.ui.PrivacyPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class AboutTest
{
	@Test
	fun aboutShowsVersionOpensTextScreensAndGoesUpToHome()
	{
		val about = Robolectric.buildActivity(About::class.java).setup().get()
		assertEquals("About Ghost Meter", about.title)
		assertEquals("3.3", about.findViewById<TextView>(R.id.versionValue).text.toString())

		for ((button, screen, text) in listOf(Triple(R.id.licenses, Licenses::class.java, R.string.licenses_text),
		   Triple(R.id.credits, Credits::class.java, R.string.credits_text), Triple(R.id.privacyPolicy, PrivacyPolicy::class.java, R.string.privacy_text)))
		{
			about.findViewById<TextView>(button).performClick()
			val intent = shadowOf(about).nextStartedActivity
			assertEquals(screen.name, intent.component!!.className)
			val shown = Robolectric.buildActivity(screen, intent).setup().get()
			// showText makes the text view the whole content, so it is the first child of
			// android.R.id.content.
			assertEquals(about.getString(text), (shown.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString())
		}

		// Up goes to the parent the manifest names (the host's task manager carries it out)
		assertTrue(about.onOptionsItemSelected(RoboMenuItem(home)))
		assertEquals(Home::class.java.name, NavUtils.getParentActivityIntent(about)!!.component!!.className)
	}
}
