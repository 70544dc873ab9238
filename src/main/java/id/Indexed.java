package id;

/**
 * Something whose elements can be read by position.
 */
public interface Indexed {
    Object get(int index);
}
