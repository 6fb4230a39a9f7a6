/*
 * Simulates a ghost detector screen: it shows Geiger counts per minute and microsieverts derived
 * from GhostKeeper's counts per second, plus an EMF value built from two animated floats, and it
 * speaks words from a Room-backed word list through TextToSpeech at random intervals. onCreate
 * checks for voice data through an activity result (request 0xB6), starts loading the dictionary
 * and registers for bus events. onResume then creates the engine, and onInit arms EmfRunnable once
 * ghosts exist. EmfRunnable takes words from the front of the shared dictionary, speaks and saves
 * them, and reposts itself on the main-looper handler. GhostEvent and NecromancerCommand events
 * start or stop that loop or push words to the front of the list.
 */
package com.pelvevel.doghostsexist.ui

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.lifecycle.Observer
import com.pelvevel.doghostsexist.App
import com.pelvevel.doghostsexist.GhostKeeper
import com.pelvevel.doghostsexist.GhostSyncManager
import com.pelvevel.doghostsexist.R
import com.pelvevel.doghostsexist.room.DatabaseHolder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import commands.NecromancerCommand
import dialogs.GuideDialog
import bus.EventBus
import com.squareup.otto.Subscribe
import events.GhostEvent
import gcm.RandomUtil
import gcm.isGooglePlayServicesAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import entrypoint.EntryPoints
import kotlinx.coroutines.launch
import scopes.ScopeProvider
import scopes.WordEntry
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import java.util.Random
import timber.log.Timber

class Home : BaseActivity(), TextToSpeech.OnInitListener
{
    // Assigned in onCreate on the main looper; EmfRunnable posts itself here, so nothing may
    // schedule it before onCreate runs.
    private lateinit var handler: Handler
    private val random = Random()
    // Built with the activity instance, so its twitch animation starts running before onCreate.
    private val emfRunnable = EmfRunnable()
    // lateinit because GeigerRunnable posts itself on construction and its run writes to the
    // TextViews, which must be looked up first.
    private lateinit var geigerRunnable: GeigerRunnable
    // Used as a queue: run removes index 0, Necromancer words are inserted at index 0, and the
    // database load appends shuffled rows.
    private val dictionary = ArrayList<WordEntry>()
    // Set once voice data passes the check, or restored from the saved bundle so the check is not
    // repeated after recreation.
    private var ttsInstalled = false
    // True between onResume and onPause; onActivityResult reads it to decide whether to start TTS
    // at once.
    private var resumed = false
    // Set only by a successful onInit and cleared in onPause; GHOST_ADDED needs it before speech
    // is scheduled.
    private var ttsReady = false
    
    private lateinit var geigerCPMFormatter: String
    private lateinit var geigerSievertsFormatter: String
    private lateinit var emfFormatter: String
    
    private lateinit var geigerCPM: TextView
    private lateinit var geigerSieverts: TextView
    private lateinit var emfLabel: TextView
    private lateinit var evpLabel: TextView
    
    // Non-null only from startTts until onPause shuts the engine down.
    private var tts: TextToSpeech? = null
    
    lateinit var coroutineScope: CoroutineScope
    
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        
        volumeControlStream = AudioManager.STREAM_MUSIC
        handler = Handler(Looper.getMainLooper())
        coroutineScope = EntryPoints.getEntryPoint(this, ScopeProvider::class.java).scope
        val res = resources
        setContentView(R.layout.activity_home)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        
        GhostSyncManager.INST.checkPlayServices(this)
        
        // let runs even for a null bundle, so a first launch always reaches the check; return@let
        // only skips launching the check.
        savedInstanceState.let {
            val key = "TTS_INSTALLED_ID"
            if (it == null || !it.containsKey(key) || !it.getBoolean(key))
            {
                val intent = Intent()
                intent.action = TextToSpeech.Engine.ACTION_CHECK_TTS_DATA
                val resInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                if (resInfo == null)
                {
                    FirebaseCrashlytics.getInstance().recordException(IllegalStateException("ACTION_CHECK_TTS_DATA Intent not found"))
                    return@let
                }
                
                // The result comes back to onActivityResult, which matches this same request code.
                startActivityForResult(intent, 0xB6)
            }
            else
            {
                ttsInstalled = true
            }
        }
        
        this.title = null
        
        geigerCPMFormatter = res.getString(R.string.geiger_cpm_VALUE)
        geigerSievertsFormatter = res.getString(R.string.geiger_microsieverts_VALUE)
        emfFormatter = res.getString(R.string.VALUE_emf_milligauss)
        geigerCPM = findViewById(R.id.geigerCPM)
        geigerSieverts = findViewById(R.id.geigerSieverts)
        emfLabel = findViewById(R.id.emf)
        evpLabel = findViewById(R.id.evp)
        
        // Placeholder reading, shown until GeigerRunnable's first pass overwrites it.
        emfLabel.text = String.format(emfFormatter, 20.0123)
        
        geigerRunnable = GeigerRunnable()
        
        // Needed for onGhostEvent and onNecromancerCommand to receive events; onDestroy undoes it.
        EventBus.INST.getBus().register(this)
        
        createDictionary()
    }
    
    override fun onDestroy()
    {
        super.onDestroy()
        
        EventBus.INST.getBus().unregister(this)
        // The refresh and the endless twitch would otherwise run on and hold this activity.
        geigerRunnable.stop()
        emfRunnable.cancelTwitch()
    }
    
    override fun onPause()
    {
        super.onPause()
        
        FirebaseCrashlytics.getInstance().log("Home onPause")
        
        resumed = false
        
        // Stopping EMF speech only here is enough, because it can only be scheduled after onInit
        // has seen a live engine.
        if (tts != null)
        {
            tts?.shutdown()
            tts = null
            
            emfRunnable.stop()
            ttsReady = false
        }
        
        GhostKeeper.INST.stop()
    }
    
    override fun onResume()
    {
        super.onResume()
        
        FirebaseCrashlytics.getInstance().log("Home onResume")
        
        resumed = true
        // If voice data is not yet confirmed, onActivityResult starts the engine later, provided
        // the activity is still resumed.
        if (ttsInstalled)
        {
            startTts()
        }
        
        if (App.getInstance().isGooglePlayCapable())
        {
            isGooglePlayServicesAvailable()
        }
        
        GhostKeeper.INST.start()
    }
    
    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)
        
        outState.putBoolean("TTS_INSTALLED_ID", ttsInstalled)
    }
    
    private fun startTts()
    {
        tts = TextToSpeech(this, this)
    }
    
    private fun createDictionary()
    {
        // An empty table triggers populate on the IO dispatcher; if that writes rows, Room's
        // LiveData delivers again and the else branch fills the dictionary.
        val wordsLiveData = DatabaseHolder.INST.getDatabase().getWordDao().getAll()
        wordsLiveData.observe(this, Observer { words ->
            
            if (words.isEmpty())
            {
                coroutineScope.launch(Dispatchers.IO)
                {
                    val db = DatabaseHolder.INST.getDatabase()
                    db.getWordDao().populate()
                }
            }
            else
            {
                dictionary.addAll(words)
                
                Collections.shuffle(dictionary)
                Timber.tag("CRR").d("Dictionary created with ${dictionary.size} word(s)")
                
                // Detaching after the first non-empty load matters, because later saves from run
                // change the table and would otherwise append duplicate rows.
                wordsLiveData.removeObservers(this)
            }
            
        })
    }
    
    @SuppressLint("NewApi")
    private fun speak(text: String)
    {
        // From API 21 the four-argument overload with an utterance id is used; older devices take
        // the three-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            tts?.speak(text, TextToSpeech.QUEUE_ADD, null, "DoGhostExists")
        }
        else
        {
            tts?.speak(text, TextToSpeech.QUEUE_ADD, null)
        }
        
        // The pitch becomes a random value in [0, 1).
        tts?.setPitch(random.nextFloat())
        evpLabel.text = text
    }
    
    override fun onInit(status: Int)
    {
        // On failure ttsReady stays false, so neither onInit nor GHOST_ADDED will schedule speech.
        if (status == TextToSpeech.ERROR)
        {
            FirebaseCrashlytics.getInstance().recordException(Exception("Home.onInit: status = $status. Failed to initialize TTS."))
            Toast.makeText(this, R.string.Unable_to_initialize_Text_to_Speech_on_the_device_PERIOD, Toast.LENGTH_LONG).show()
            return
        }
        else if (tts == null)
        {
            FirebaseCrashlytics.getInstance().log("Home onInit: isResumed = $resumed")
            return
        }
        
        ttsReady = true
        
        tts?.language = Locale.US
        tts?.setPitch(0.25f)
        
        // Without ghosts nothing is scheduled here; a later GHOST_ADDED event starts speech
        // instead.
        if (GhostKeeper.INST.hasGhosts())
        {
            emfRunnable.schedule()
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        if (requestCode == 0xB6)
        {
            // check for available TTS engines. if success, then continue.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
            {
                ttsInstalled = true
                // When paused, onResume starts the engine instead, since ttsInstalled is now true.
                if (resumed)
                {
                    startTts()
                }
            }
            else
            {
                // missing data, install it
                val installVoice = Intent()
                installVoice.action = TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA
                
                val resInfo = packageManager.resolveActivity(installVoice, PackageManager.MATCH_DEFAULT_ONLY)
                if (resInfo == null)
                {
                    FirebaseCrashlytics.getInstance().recordException(IllegalStateException("ACTION_INSTALL_TTS_DATA Intent not found"))
                    return
                }
                
                // The installer's result returns under the same code, so it goes through this
                // check again.
                startActivityForResult(installVoice, 0xB6)
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
    
    @Subscribe
    fun onGhostEvent(event: GhostEvent)
    {
        when (event)
        {
            GhostEvent.GHOST_ADDED ->
            {
                // An empty label means nothing has been spoken since the last clear; schedule()
                // also ignores repeat calls while already posted.
                if (ttsReady && TextUtils.isEmpty(evpLabel.text))
                {
                    emfRunnable.schedule()
                }
            }
            GhostEvent.GHOSTS_CLEARED ->
            {
                emfRunnable.stop()
                evpLabel.text = null
            }
        }
    }
    
    inner class EmfRunnable : Runnable
    {
        // Kept so ObjectAnimator can still find getEmf/setEmf by reflection through the "emf"
        // property name after shrinking.
        @get:Keep
        @set:Keep
        var emf = 0f
        
        @get:Keep
        @set:Keep
        var twitchEmf = 0f
        // With a single value the animator runs from the property's current value to that target.
        private val emfAnimator = ObjectAnimator.ofFloat(this, "emf", 0f)
        
        // Starts from the current twitchEmf (0) toward a random value in [0, 1) and keeps
        // repeating.
        private val twitchAnimator = ObjectAnimator.ofFloat(this, "twitchEmf", random.nextFloat())
        
        // Read by GeigerRunnable each frame: a spike of up to 10.5 from emf plus a twitch below 1.
        val displayEmf: Float
            get() = emf + twitchEmf
        
        private var scheduled: Boolean = false
        
        init
        {
            twitchAnimator.duration = 1500 + RandomUtil.nextLong(random, 4000)
            twitchAnimator.addListener(object : AnimatorListenerAdapter()
            {
                override fun onAnimationRepeat(animation: Animator)
                {
                    // The loop guarantees the next twitch target differs from the current value.
                    var randomFloat = random.nextFloat()
                    while (randomFloat == twitchEmf)
                    {
                        randomFloat = random.nextFloat()
                    }
                    // Each repeat restarts from wherever the twitch now is, so the value wanders
                    // without jumping, and it gets a fresh random duration.
                    twitchAnimator.setFloatValues(twitchEmf, randomFloat)
                    twitchAnimator.duration = 1500 + RandomUtil.nextLong(random, 4000)
                }
            })
            twitchAnimator.repeatCount = ValueAnimator.INFINITE
            twitchAnimator.start()
        }
        
        // scheduled stays true while run keeps reposting itself; only stop() clears it, so extra
        // calls cannot start a second loop.
        fun schedule()
        {
            if (!scheduled)
            {
                handler.postDelayed(this, delay)
                scheduled = true
            }
        }
        
        fun cancelTwitch()
        {
            twitchAnimator.cancel()
        }
        
        // Cancels any pending run and lets emf glide from its current value back to 0.
        fun stop()
        {
            handler.removeCallbacks(this)
            scheduled = false
            
            emfAnimator.cancel()
            emfAnimator.setFloatValues(0f)
            emfAnimator.start()
        }
        
        override fun run()
        {
            // One random delay is reused for the repost and the EMF start delay so both stay in
            // step.
            val delay = delay
            
            // Nothing to say yet: a fresh observer reloads from the database and the loop retries
            // after the delay.
            if (dictionary.isEmpty())
            {
                createDictionary()
                handler.postDelayed(this, delay)
                return
            }
            
            val wordEntry = dictionary.removeAt(0)
            // Marked before saving so the stored row records that it was spoken.
            wordEntry.state = 1
            speak(wordEntry.word)
            
            // only update the database if we aren't using the Necromancer words
            if (wordEntry.id >= 0)
            {
                coroutineScope.launch(Dispatchers.IO)
                {
                    val db = DatabaseHolder.INST.getDatabase()
                    db.getWordDao().save(wordEntry)
                }
            }
            
            handler.postDelayed(this, delay)
            
            // The animation goes from current emf to a peak in [5, 10.5) and back to 0 over 1200
            // ms, starting 600 ms before the next run; with delay 12000 it begins at 11400 and
            // peaks at 12000, just as the next word is spoken.
            emfAnimator.setFloatValues(emf, 5 + random.nextFloat() * 5.5f, 0f)
            emfAnimator.startDelay = delay - 600
            emfAnimator.duration = 1200
            emfAnimator.start()
        }
        
        // Random delay between 5 and 30 seconds, in milliseconds
        val delay: Long
            get() = (random.nextInt(25000) + 5000).toLong()
    }
    
    private inner class GeigerRunnable : Runnable
    {
        // A separate main-looper handler, so removing these callbacks does not touch EmfRunnable's
        // posts.
        private val handler = Handler(Looper.getMainLooper())
        
        init
        {
            // Begins refreshing as soon as it is constructed; only onDestroy stops it, so it keeps
            // running while paused.
            start()
        }
        
        override fun run()
        {
            // For example, 2 counts per second gives 120 CPM and 120 × 0.0057 = 0.684
            // microsieverts.
            val cpm = GhostKeeper.INST.getCPS() * 60
            val sieverts = cpm * 0.0057f
            geigerCPM.text = String.format(geigerCPMFormatter, cpm)
            geigerSieverts.text = String.format(geigerSievertsFormatter, sieverts)
            emfLabel.text = String.format(emfFormatter, emfRunnable.displayEmf)
            
            // Reposting after one frame (16 ms) keeps the readings refreshing while letting the
            // main looper go idle in between.
            handler.postDelayed(this, 16)
        }
        
        fun start()
        {
            handler.post(this)
        }
        
        fun stop()
        {
            handler.removeCallbacks(this)
        }
    }
    
    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        menuInflater.inflate(R.menu.menu_home, menu)
        return true
    }
    
    override fun onPrepareOptionsMenu(menu: Menu): Boolean
    {
        // The super call comes first, then the item's visibility is set each time the menu is
        // prepared.
        super.onPrepareOptionsMenu(menu)
        // The Necromancer COMMAND menu shows only in Necromancer mode
        menu.findItem(R.id.action_necromancer).isVisible = App.getInstance().isNecromancerMode()
        
        return true
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        return when (item.itemId)
        {
            R.id.action_ghost_guide ->
            {
                GuideDialog.showGuide(supportFragmentManager)
                true
            }
            R.id.action_about ->
            {
                startActivity(Intent(this, About::class.java))
                true
            }
            R.id.action_necromancer ->
            {
                startActivity(Intent(this, CommandScreen::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
            
        }
    }
    
    // Only queues the words; they are spoken when EmfRunnable is already running.
    @Subscribe
    fun onNecromancerCommand(command: NecromancerCommand)
    {
        when (command)
        {
            is NecromancerCommand.SpeakCommand ->
            {
                // Each insert goes to the front, so messages ["a", "b"] are spoken as "b" then
                // "a", ahead of any database words.
                for (word in command.messages)
                {
                    val wordEntry = WordEntry(word)
                    // The negative id makes run skip the database save for these entries.
                    wordEntry.id = Integer.MIN_VALUE
                    dictionary.add(0, wordEntry)
                }
            }
            else -> {}
        }
    }
}
