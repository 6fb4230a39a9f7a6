/*
 * Hands out Dispatchers.Default, reading it again on every access.
 */
package coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object DefaultDispatcherProvider {
   val defaultDispatcher: CoroutineDispatcher
      get() = Dispatchers.Default
}
