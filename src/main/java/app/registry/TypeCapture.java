/*
 * Empty abstract generic class with one type parameter T and no members.
 */
package app.registry;

public abstract class TypeCapture<T> {
}
