/*
 * Empty abstract class with no fields, methods or constructors of its own.
 */
package ak.im.ui.activity;

public abstract class AbstractMarkerFour {
}
