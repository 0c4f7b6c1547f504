/*
 * A predicate: accept returns true for each value to keep.
 */
package collectors;

public interface Filter<T> {
    boolean accept(T value);
}
