/*
 * Empty abstract class with no fields, methods or constructors.
 */
package ak.im.ui.activity;

abstract public class AbstractSessionMarker {
}
