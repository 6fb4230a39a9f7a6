/*
 * An inclusive Int range with step 1. Any range whose first is greater than its last is empty, and
 * all empty ranges are equal and hash to -1.
 */
package ranges

internal class IntRange(start: Int, endInclusive: Int) : KotlinIntProgression(start, endInclusive, 1)
{
	companion object COMPANION
	{
		private val EMPTY = IntRange(1, 0)
	}

	override fun equals(other: Any?): Boolean
	{
		if (other is IntRange)
		{
			return isEmpty() && other.isEmpty() ||
				first == other.first && last == other.last
		}
		return false
	}

	/**
	 * For example, 2..5 hashes to 31*2+5 = 67.
	 */
	override fun hashCode() = if (isEmpty()) -1 else 31 * first + last

	override fun isEmpty(): Boolean = first > last

	internal operator fun contains(i: Int) = first <= i && i <= last

	override fun toString() = "${first}..${last}"
}
