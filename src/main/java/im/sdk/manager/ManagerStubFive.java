/*
 * Empty abstract base with only a public no-argument constructor.
 */
package im.sdk.manager;

public abstract class ManagerStubFive {

    public ManagerStubFive(){}
}
