/*
 * Checks IntRange equality, hashing, membership and printing, and checks that
 * IntProgressionIterator steps up, steps down or yields nothing, and stops at its last value even
 * at Int.MAX_VALUE.
 */
package ranges

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class RangesTest
{
	// Drains the iterator through hasNext and nextInt into a list.
	private fun IntProgressionIterator.all() = mutableListOf<Int>().also { while (hasNext()) it.add(nextInt()) }

	@Test
	fun intRangesCompareHashContainAndPrint()
	{
		// Empty ranges are equal to each other whatever their bounds, and each hashes to -1.
		assertEquals(IntRange(1, 0), IntRange(5, -5))
		assertEquals(-1, IntRange(5, -5).hashCode())
		assertEquals(IntRange(2, 4), IntRange(2, 4))
		assertEquals(IntRange(2, 4).hashCode(), IntRange(2, 4).hashCode())
		assertNotEquals(IntRange(2, 4), IntRange(2, 5))
		assertTrue(3 in IntRange(2, 4))
		assertFalse(5 in IntRange(2, 4))
		assertEquals("2..4", IntRange(2, 4).toString())
	}

	@Test
	fun progressionIteratorsGoUpDownOrNowhereAndStopAtTheLast()
	{
		assertEquals(listOf(1, 3, 5), IntProgressionIterator(1, 5, 2).all())
		assertEquals(listOf(5, 4, 3), IntProgressionIterator(5, 3, -1).all())
		// With a positive step and a start above the end, the iterator yields nothing.
		assertEquals(emptyList<Int>(), IntProgressionIterator(5, 3, 1).all())
		// The last value is Int.MAX_VALUE, where one more step would overflow; the iterator must
		// stop there and then throw on nextInt.
		val top = IntProgressionIterator(Int.MAX_VALUE - 1, Int.MAX_VALUE, 1)
		assertEquals(listOf(Int.MAX_VALUE - 1, Int.MAX_VALUE), top.all())
		assertThrows(NoSuchElementException::class.java) { top.nextInt() }
	}
}
