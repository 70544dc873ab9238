/*
 * Handles the result of the user-info update that OrganizationEditActivity starts when confirming
 * with the "set_department" purpose. A non-null response makes the activity post its edit event
 * and close. An error is logged, may show a toast depending on its type, and hides the progress
 * dialog.
 */
package ak.im.ui.activity;

import ak.im.module.AKStrException;
import ak.im.module.IQException;
import im.utils.AkeyChatUtils;
import im.utils.Log;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

class OrgInfoUpdateObserver extends RxObserver {
    final OrganizationEditActivity activity;
    final String orgName;
    final String departmentName;
    final String dutyName;

    /**
     * The first argument is kept in orgName and later passed back as notifyOrgUpdated's first
     * argument, the organization display name.
     */
    OrgInfoUpdateObserver(OrganizationEditActivity activity, String departmentDisplayName, String department, String duty) {
        this.activity = activity;
        this.orgName = departmentDisplayName;
        this.departmentName = department;
        this.dutyName = duty;
    }

    @Override
    public void onError(Throwable e) {
        if(e != null){
            e.printStackTrace();
        }
        if(e instanceof IQException){
            AkeyChatUtils.handleIQException(((IQException)e));
        }else if(e instanceof AKStrException){
            activity.getIBaseActivity().showToast(((AKStrException)e).des);
        }
        Log.w("OrganizationEditActivity","update org info failed");
        activity.getIBaseActivity().dismissPGDialog();
    }

    @Override
    public void onComplete() {
        activity.getIBaseActivity().dismissPGDialog();

    }

    @Override
    public void onNext(Object o) {
        // The cast assumes the update stream emits only UserPublicSetResponse objects.
        Akeychat.UserPublicSetResponse res = (Akeychat.UserPublicSetResponse)o;
        if(res != null){
            activity.notifyOrgUpdated(this.orgName,this.departmentName,this.dutyName);
        }
    }
}
