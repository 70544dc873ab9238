/*
 * Empty abstract class; its only member is a no-argument constructor.
 */
package im.sdk.manager;

public abstract class ManagerStubSix {

    public ManagerStubSix(){}
}
