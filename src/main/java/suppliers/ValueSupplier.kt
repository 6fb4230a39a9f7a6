/*
 * Joins the javax.inject Provider and the Dagger Lazy behind a single get method.
 */
package suppliers

interface ValueSupplier<V> : javax.inject.Provider<V>, dagger.Lazy<V> {
   override fun get(): V
}
