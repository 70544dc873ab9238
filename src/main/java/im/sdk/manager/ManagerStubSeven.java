/*
 * Abstract placeholder type holding only a public no-argument constructor.
 */
package im.sdk.manager;

public abstract class ManagerStubSeven {

    public ManagerStubSeven(){}
}
