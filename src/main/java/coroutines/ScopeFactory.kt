/*
 * Builds a scope on the given dispatcher with a SupervisorJob, so a failing child does not cancel
 * its siblings.
 */
package coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

object ScopeFactory {
   fun createScope(defaultDispatcher: CoroutineDispatcher) = CoroutineScope(SupervisorJob() + defaultDispatcher)
}
