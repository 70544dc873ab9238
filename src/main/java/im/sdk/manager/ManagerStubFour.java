/*
 * Abstract class with no members besides a public no-argument constructor.
 */
package im.sdk.manager;

public abstract class ManagerStubFour {

    public ManagerStubFour(){}
}
