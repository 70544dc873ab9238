package ak.im.module;

import api.ApiResponse;

import java.util.ArrayList;

/**
 * Server answer listing the account applications for a phone and ID number.
 */
public class ApplyResult extends ApiResponse {

    private ArrayList<ApplyItem> applyItems = new ArrayList<>();

    public ArrayList<ApplyItem> getApplyItems() {
        return applyItems;
    }
}
