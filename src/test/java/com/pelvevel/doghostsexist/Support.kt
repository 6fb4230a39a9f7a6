package com.pelvevel.doghostsexist

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.widget.TextView
import com.pelvevel.doghostsexist.ui.Home
import fcmserver.FcmSendServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowTextToSpeech
import java.time.Duration

val app: App get() = RuntimeEnvironment.getApplication() as App

/** Runs the main looper's tasks one by one, in virtual time, until condition holds; for at most 20 s of real time. */
fun idleUntil(condition: () -> Boolean)
{
	val end = System.currentTimeMillis() + 20000
	val looper = shadowOf(Looper.getMainLooper())
	while (!condition())
	{
		check(System.currentTimeMillis() < end) { "timed out" }
		if (!looper.nextScheduledTaskTime.isZero) looper.runOneTask()
		else
		{
			// Nothing due on the main thread: let time pass for the other threads
			Thread.sleep(1)
			idle(10)
		}
	}
}

fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** The host's part: a Play Store (so Play services read as missing) and TTS engine activities. */
fun installHost()
{
	val packages = shadowOf(app.packageManager)
	packages.installPackage(PackageInfo().apply { packageName = "com.android.vending" })
	for (action in listOf(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA))
	{
		packages.addResolveInfoForIntent(Intent(action),
		   ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "tts"; name = action } })
	}
}

fun launchHome(): ActivityController<Home> = Robolectric.buildActivity(Home::class.java).setup()

/** Home whose TTS engine passed the voice data check and started. */
fun homeWithTts(): Pair<Home, ShadowTextToSpeech>
{
	installHost()
	val home = launchHome().get()
	shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null)
	val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
	tts.onInitListener.onInit(TextToSpeech.SUCCESS)
	return home to tts
}

fun Home.label(id: Int) = findViewById<TextView>(id).text.toString()

fun sendServer() = FcmSendServer().also { pointAt(it.url()) }

fun pointAt(url: String) = app.getSharedPreferences("DoGhostsExistPrefsFile", Context.MODE_PRIVATE).edit().putString("FcmSendUrl", url).commit()
