/*
 * Applies the mapper to each element in order and returns the results in a new LinkedList; a null
 * input list throws NullPointerException.
 */
package app.util;

import java.util.LinkedList;
import java.util.List;

public class CollectionUtils {
    public interface Mapper<S, D> {
        D apply(S source);
    }

    public static <S, D> List<D> map(List<S> input, Mapper<S, D> mapper) {
        List<D> result = new LinkedList<>();
        for (S s : input) {
            result.add(mapper.apply(s));
        }
        return result;
    }
}
