package sequences

import a5.m_2

fun <T, C : MutableCollection<in T>> Sequence<T>.toCollection(destination: C): C {
    for (element in this) destination.add(element)
    return destination
}

fun <T> Sequence<T>.toList(): List<T> {
    // Builds an ArrayList first, then passes it to m_2.f for the result.
    return m_2.f(this.toMutableList())
}

fun <T> Sequence<T>.toMutableList(): MutableList<T> {
    return toCollection(ArrayList<T>())
}
