package gcm

import java.io.InputStream

object StreamUtils
{
	// Reads the whole stream as UTF-8 text and closes it
	@JvmStatic
	fun readStream(input: InputStream) = input.bufferedReader().use { it.readText() }
}
