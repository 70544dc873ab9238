package callback;

/**
 * A callback that takes one value and gives one back, usually written as a lambda.
 */
public interface Callback2<T, R> {
    R invoke(T t);
}
