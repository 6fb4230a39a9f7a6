/*
 * Casts the application context to the requested entry point type, and throws ClassCastException
 * if the cast fails.
 */
package entrypoint

import android.content.Context

object EntryPoints {

   @JvmStatic
   fun <T> getEntryPoint(context: Context, entryPoint: Class<T>): T {

      return entryPoint.cast(context.applicationContext)
   }
}
