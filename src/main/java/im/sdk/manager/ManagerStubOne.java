/*
 * Empty abstract base declaring just a public no-argument constructor.
 */
package im.sdk.manager;

public abstract class ManagerStubOne {
    public ManagerStubOne(){}
}
