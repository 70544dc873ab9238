package callback;

/**
 * A callback that takes one value and gives one back, usually written as a lambda.
 */
public interface Callback<T, R> {
    R invoke(T t);
}
