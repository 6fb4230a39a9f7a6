package ranges

/**
 * Int values from first to last by step.
 */
internal open class KotlinIntProgression(start: Int, endInclusive: Int, private val step: Int)
{
	val first = start

	val last = endInclusive

	open fun isEmpty(): Boolean = if (step > 0) first > last else first < last
}
