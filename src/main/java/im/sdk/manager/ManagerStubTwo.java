/*
 * Abstract base with nothing but a public no-argument constructor.
 */
package im.sdk.manager;

public abstract class ManagerStubTwo {

    public ManagerStubTwo(){}
}
