/*
 * Abstract holder whose subclasses supply a java.util.Random.
 */
package random

import java.util.Random

abstract class RandomProvider {

	abstract val random: Random
}
