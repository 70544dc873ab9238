/*
 * Empty abstract base type that declares nothing for subclasses.
 */
package im.sdk.manager;

public abstract class AbstractManager {
}
