package random

import java.util.Random

/**
 * Holds one Random for each thread.
 */
class RandomStorage : ThreadLocal<Random>() {

	override fun initialValue() = Random()
}
