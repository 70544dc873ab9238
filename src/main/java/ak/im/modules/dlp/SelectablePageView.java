/*
 * View contract for a page with single or multiple selectable items, built on BaseSelectView. It
 * supplies its activity and context, returns the chosen levels as a multi-select list or a single
 * int, and names which kind of selectable page it is. It also sets up its radio list and its
 * title.
 */
package ak.im.modules.dlp;

import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.adapter.BaseSelectableAdapterAbs;

import android.content.Context;

import app.attach.BaseSelectView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SelectablePageView extends BaseSelectView {

    @NotNull
    public IBaseActivity getBaseActivity();

    @NotNull
    public Context getContext();

    /**
     * 获得多选表级别
     * */
    @NotNull
    public List<Integer> getMultiResult();

    /**
     * 获取单选表级别
     * */
    public int getSingleResult();

    /**
     * 获取 当前页面是那种 select 选项的页面
     * */
    @NotNull
    public String getSelectablePageType();

    @Override
    public void initRadioRV(@NotNull BaseSelectableAdapterAbs.SelectMode selectMode, @NotNull List selectableItems,
                            @NotNull List selectedItems);


    void setTitleText(@NotNull String text);
}
