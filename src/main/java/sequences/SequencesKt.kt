package sequences

fun <T, C : MutableCollection<in T>> Sequence<T>.toCollection(destination: C): C {
    for (element in this) destination.add(element)
    return destination
}

fun <T> Sequence<T>.toList(): List<T> {
    // Builds an ArrayList first, then returns it as a read-only list.
    return this.toMutableList().toList()
}

fun <T> Sequence<T>.toMutableList(): MutableList<T> {
    return toCollection(ArrayList<T>())
}
