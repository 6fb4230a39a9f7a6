package gcm

import android.graphics.PointF
import java.util.Random

object RandomUtil
{
	private val random = Random()

	// A point whose x and y each lie in [0, max)
	@JvmStatic
	fun randomPoint(max: Float) = PointF(random.nextFloat() * max, random.nextFloat() * max)

	// A long in [0, n)
	@JvmStatic
	fun nextLong(random: Random, n: Long) = (random.nextDouble() * n).toLong()

	@JvmStatic
	fun lerp(a: Float, b: Float, t: Float) = a + (b - a) * t
}
