package suppliers

interface ValueSupplier<V> : p5.f_2<V>, k5.a_2<V> {
   /**
    * Redeclares get(), which is inherited from a parent interface.
    */
   override fun get(): V
}
