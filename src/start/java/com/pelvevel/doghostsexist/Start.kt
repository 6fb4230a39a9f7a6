package com.pelvevel.doghostsexist

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.widget.TextView
import com.pelvevel.doghostsexist.ui.Home
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File

/**
 * The start: Robolectric runs the app as a phone would, App created from the manifest and Home
 * launched by its launcher intent, for the seconds given (-Dseconds=N), printing the readings and
 * each spoken word, then writes target/home.png. It does the host's part: a TTS engine that
 * passes the voice data check and starts, a Play Store without Play services, and the stand-in
 * FCM send server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start
{
	@Test
	fun run()
	{
		installHost()
		val server = sendServer()

		val home = Robolectric.buildActivity(Home::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
		val check = shadowOf(home).nextStartedActivityForResult
		shadowOf(home).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null)
		val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
		tts.onInitListener.onInit(TextToSpeech.SUCCESS)

		val labels = listOf(R.id.geigerCPM, R.id.geigerSieverts, R.id.emf, R.id.evp).map { home.findViewById<TextView>(it) }
		val looper = shadowOf(Looper.getMainLooper())
		val begin = System.currentTimeMillis()
		val clock = SystemClock.uptimeMillis()
		var spoken = 0
		var shown = -1L
		while (System.currentTimeMillis() - begin < System.getProperty("seconds", "20").toLong() * 1000)
		{
			// The looper's virtual clock keeps pace with the real one
			val elapsed = System.currentTimeMillis() - begin
			val next = looper.nextScheduledTaskTime.toMillis()
			if (next != 0L && next <= clock + elapsed) looper.runOneTask() else Thread.sleep(5)
			tts.spokenTextList.drop(spoken).forEach { println("spoken: $it") }
			spoken = tts.spokenTextList.size
			if (elapsed / 3000 > shown)
			{
				shown = elapsed / 3000
				println(labels.joinToString(" | ") { it.text })
			}
		}

		val view = home.window.decorView
		val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
		view.draw(Canvas(bitmap))
		File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
		println("wrote target/home.png")
		server.stop()
	}
}
