package data;

/**
 * An entry of an ItemList.
 */
public interface Item {
}
