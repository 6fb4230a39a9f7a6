/*
 * Serves its random property by calling get on a RandomStorage that each instance holds.
 */
package random

import java.util.Random

class ThreadLocalRandomProvider : RandomProvider() {

	override val random: Random
		get() = implStorage.get()

	private val implStorage = RandomStorage()
}
