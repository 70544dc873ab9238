/*
 * Carries either an enterprise name or an EnterpriseInfo; each constructor sets one field and
 * leaves the other null.
 */
package app.event;

import ak.im.module.EnterpriseInfo;

public class EnterpriseEvent {
    public EnterpriseInfo enterprise;
    public String name;

    public EnterpriseEvent(String name){
        this.name = name;
    }

    public  EnterpriseEvent(EnterpriseInfo info){
        this.enterprise = info;
    }
}
