/*
 * Declares an empty abstract base class with no fields or methods.
 */
package ak.im.module;

public abstract class AbstractModuleBaseJ {
}
