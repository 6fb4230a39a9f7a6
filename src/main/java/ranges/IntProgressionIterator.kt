package ranges

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
internal class IntProgressionIterator(start: Int, private val finalElement: Int, private val step: Int) : IntIterator() {

    /**
     * The iterator is empty when start is already past finalElement in the step's direction.
     */
    private var hasNextFlag = if (step > 0) start <= finalElement else start >= finalElement
    private var next = if (hasNextFlag) start else finalElement

    override fun nextInt(): Int {
        val value = next
        // Stopping on finalElement rather than stepping past it avoids Int overflow.
        if (value == finalElement) {
            if (!hasNextFlag) throw kotlin.NoSuchElementException()
            hasNextFlag = false
        } else {
            next += step
        }
        return value
    }

    override fun hasNext(): Boolean = hasNextFlag
}
