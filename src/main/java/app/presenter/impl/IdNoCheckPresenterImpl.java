/*
 * Validates the view's ID number and returns a code: 0 when valid, 1 when it is empty or shorter
 * than 18 characters, and 2 when the pattern fails. Each failure shows a toast first.
 */
package app.presenter.impl;

import app.attach.BaseView;
import app.contract.IdNoChecker;
import app.im.StringResourceIds;
import im.utils.StringUtils;

import android.text.TextUtils;

public class IdNoCheckPresenterImpl implements IdNoChecker {

    private BaseView view;

    public IdNoCheckPresenterImpl(BaseView view) {
        this.view = view;
    }

    @Override
    public short checkIDNO() {
        BaseView idView = view;
        String idNo = idView.getIDNO();
        if (TextUtils.isEmpty(idNo)) {
            idView.showToastView(StringUtils.getStrByResId(StringResourceIds.illegal_id_no_len));
            return 1;
        }

        if (idNo.length() < 18) {
            idView.showToastView(StringUtils.getStrByResId(StringResourceIds.illegal_id_no_len));
            return 1;
        }

        // matches() tests the whole string, so 18 characters must be 17 digits and a digit or x/X.
        // Example: "12345678901234567X" passes, while any 19-character value returns 2.
        if (!idNo.matches("\\d{17}[0-9xX]")) {
            idView.showToastView(StringUtils.getStrByResId(StringResourceIds.illegal_id_no));
            return 2;
        }

        return 0;
    }

}
