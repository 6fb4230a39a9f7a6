/*
 * Checks small library pieces, one per test, under Robolectric so that Bundle and the in-memory
 * FirebaseDatabase work. The analytics bridge hands its calls to a Measurement. The config factory
 * reads its three lambdas again on each get. A scope built on the default dispatcher keeps running
 * after one child fails. The remaining tests cover per-thread randoms, sequence collectors, a
 * supplier typed as both Provider and Lazy, a listener registry, a runtime-visible annotation and
 * a type capture.
 */
package com.pelvevel.doghostsexist

import android.os.Bundle
import app.analytics.AnalyticsBridge
import app.config.ServiceConfigFactory
import app.registry.DataEntry
import app.registry.ListenerRegistry
import app.registry.LookupKey
import app.registry.TypeCapture
import com.google.firebase.database.FirebaseDatabase
import coroutines.DefaultDispatcherProvider
import coroutines.ScopeFactory
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import measurement.Measurement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import random.ThreadLocalRandomProvider
import sequences.toList
import sequences.toMutableList
import suppliers.ValueSupplier
import java.lang.reflect.ParameterizedType
import java.util.Random
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class LibraryTest
{
	@Test
	fun analyticsBridgeForwardsToTheMeasurement()
	{
		val measurement = Measurement()
		val bridge = AnalyticsBridge(measurement)
		val events = mutableListOf<String>()
		// Records each heard event as origin/name/mood, so the expected list shows both which
		// events arrived and what their params carried.
		bridge.registerListener { origin, name, params -> events.add("$origin/$name/${params.getString("mood")}") }
		bridge.logEvent("app", "ghost_added", Bundle().apply { putString("mood", "MAD") })
		bridge.setUserProperty("favorite_mood", "HAPPY", null)
		// Measurement tells listeners only while collection is on, so the ghosts_cleared event
		// below is dropped and events keeps a single entry.
		bridge.setCollectionEnabled(false)
		bridge.logEvent("app", "ghosts_cleared", Bundle())
		assertEquals(listOf("app/ghost_added/MAD"), events)
		assertEquals("HAPPY", measurement.getUserProperty("favorite_mood"))
		assertFalse(measurement.isCollectionEnabled)
	}

	@Test
	fun serviceConfigFactoryBuildsANewConfigOnEachGet()
	{
		var count: Int? = 3
		// The lambdas are called on every get, so the later change to count reaches the next
		// config.
		val factory = ServiceConfigFactory.create({ app }, { "sync" }, { count })
		val config = factory.get()
		assertEquals(listOf<Any>(app, "sync", 3), listOf(config.context, config.name, config.count))
		assertNotSame(config, factory.get())
		// With count null, the test expects get to throw NullPointerException instead of building
		// a config.
		count = null
		assertThrows(NullPointerException::class.java) { factory.get() }
	}

	@Test
	fun scopeFromTheDefaultDispatcherKeepsSiblingsWhenOneFails()
	{
		assertSame(Dispatchers.Default, DefaultDispatcherProvider.defaultDispatcher)
		val scope = ScopeFactory.createScope(DefaultDispatcherProvider.defaultDispatcher)
		val sibling = CompletableDeferred<String>()
		val survivor = scope.async { sibling.await() }
		// The failing launch completes through join without cancelling the scope, so the survivor,
		// still suspended on sibling, can finish afterwards.
		runBlocking { scope.launch { throw IllegalStateException("ghost") }.join() }
		sibling.complete("still here")
		assertEquals("still here", runBlocking { survivor.await() })
	}

	@Test
	fun threadLocalRandomProviderGivesEachThreadItsOwnRandom()
	{
		val provider = ThreadLocalRandomProvider()
		assertSame(provider.random, provider.random)
		// Another thread reads the provider and must get a Random different from this thread's,
		// while repeated reads on one thread return the same instance.
		val other = Executors.newSingleThreadExecutor().submit<Random> { provider.random }.get()
		assertNotSame(provider.random, other)
	}

	@Test
	fun sequencesCollectInOrder()
	{
		val words = sequenceOf("door", "candle", "door")
		assertEquals(listOf("door", "candle", "door"), words.toList())
		// Adding stairs and then dropping it proves the list is mutable and that the copy keeps
		// the sequence's order.
		assertEquals(mutableListOf("door", "candle", "door"), words.toMutableList().apply { add("stairs") }.dropLast(1))
		// The LinkedHashSet drops the second door and keeps first-seen order.
		assertEquals(setOf("door", "candle"), words.toCollection(LinkedHashSet()))
	}

	@LookupKey("ghost")
	@Test
	fun suppliersRegistriesKeysAndTypeCaptures()
	{
		val supplier = object : ValueSupplier<String> { override fun get() = "boo" }
		// One anonymous supplier assigns to both javax.inject.Provider and dagger.Lazy, so
		// ValueSupplier must extend both.
		val provider: javax.inject.Provider<String> = supplier
		val lazy: dagger.Lazy<String> = supplier
		assertEquals("boo" to "boo", provider.get() to lazy.get())

		val bound = mutableListOf<Any>()
		val registry = object : ListenerRegistry
		{
			override fun bindAnalytics(entry: DataEntry) { bound.add(entry) }
			override fun bindDatabase(database: FirebaseDatabase) { bound.add(database) }
		}
		// getInstance returns the single FirebaseDatabase instance, so the recorded entry equals a
		// fresh getInstance call.
		registry.bindDatabase(FirebaseDatabase.getInstance())
		assertEquals(listOf<Any>(FirebaseDatabase.getInstance()), bound)

		// The annotation on this test method must be readable through reflection, so LookupKey has
		// to be kept at runtime.
		assertEquals("ghost", javaClass.getMethod("suppliersRegistriesKeysAndTypeCaptures").getAnnotation(LookupKey::class.java)!!.value)

		// The anonymous subclass records HashMap<String, Long> in its generic superclass, where
		// reflection can still read it after erasure.
		val capture = object : TypeCapture<HashMap<String, Long>>() {}
		val type = capture.javaClass.genericSuperclass as ParameterizedType
		assertEquals("java.util.HashMap<java.lang.String, java.lang.Long>", type.actualTypeArguments[0].typeName)
	}
}
