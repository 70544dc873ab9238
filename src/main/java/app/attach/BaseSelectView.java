package app.attach;

import ak.im.ui.adapter.BaseSelectableAdapterAbs;

import java.util.List;

/**
 * A page that lists items to choose from, one or several by the select mode.
 */
public interface BaseSelectView {

    void initRadioRV(BaseSelectableAdapterAbs.SelectMode selectMode, List selectableItems, List selectedItems);
}
