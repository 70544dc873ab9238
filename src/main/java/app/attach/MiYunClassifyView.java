package app.attach;

import ak.im.module.AsimMiYunClassifyItem;
import ak.im.ui.activity.IBaseActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * The cloud-drive folder screen as its presenter drives it.
 */
public interface MiYunClassifyView {

    IBaseActivity getIBase();

    void refreshListView(ArrayList<AsimMiYunClassifyItem> dataList);

    /** @param capacity the used and the maximum capacity in bytes; both negative means no limit */
    void refreshMiyunCapacity(Map.Entry<Long, Long> capacity);

    void refreshNameCheckTips(boolean showTip, String errorInfo);

    void showLoading(boolean show);
}
