/*
 * Empty abstract class with no members and no declared constructor.
 */
package im.sdk.manager;

public abstract class ManagerStubThree {
}
