/*
 * Contract for components that expose a CoroutineScope for their work.
 */
package scopes

import kotlinx.coroutines.CoroutineScope

interface ScopeProvider
{
	val scope : CoroutineScope
}
