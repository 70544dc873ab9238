/*
 * List adapter for a tree of BaseNode items shown flat in a ListView. The constructor sorts the
 * full node list through NodeTreeHelper and derives the visible subset from it. Positions, counts
 * and views always index visibleNodes. A row click flips the node's expanded flag, rebuilds
 * visibleNodes from allNodes, and only then reports the node to the optional listener. getView
 * leaves row content to the subclass and applies indentation by tree level.
 */
package app.im.ui.view;

import ak.im.module.BaseNode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import im.utils.DensityUtils;

import java.util.List;

/**
 * 带层次结构的数据适配器的抽象类
 */
public abstract class BaseTreeAdapter extends BaseAdapter {
    /**
     * Pixels per tree level, converted from dip once when the class loads; a node at level 2 gets
     * 2 * INDENT_WIDTH of left padding.
     */
    public static final int INDENT_WIDTH = DensityUtils.dip2px(23f);//每一层的宽度
    protected List allNodes;// 所有要显示Node
    /**
     * Derived from allNodes by NodeTreeHelper.filterVisibleNode, and must be rebuilt after any
     * change to expansion or to allNodes.
     */
    protected List visibleNodes;// 可显示的Node
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Kept so that refreshData sorts new data the same way as the constructor.
     */
    protected int sortMode;
    private BaseTreeAdapter.OnTreeNodeClickListener clickListener;

    /**
     * @param nodes    含有层次结构的数据--最初状态
     * @throws IllegalAccessException
     */
    public BaseTreeAdapter(ListView ListView, Context context, List<Object> nodes, int sortMode)
            throws IllegalArgumentException, IllegalAccessException {
        this.context = context;
        this.sortMode = sortMode;
        allNodes = NodeTreeHelper.getSortedNodes(nodes, sortMode, false);
        visibleNodes = NodeTreeHelper.filterVisibleNode(allNodes);
        inflater = LayoutInflater.from(context);
        // The adapter installs itself as the list's item click handler and replaces any listener
        // set earlier, so click positions are indexes into visibleNodes.
        ListView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
    }


    private void onItemClicked(AdapterView parent, View view, int position, long id) {
        expandOrCollapse(position);
        if(clickListener != null){
            // The node is read after expandOrCollapse has rebuilt visibleNodes, so it comes from
            // the updated list.
            BaseNode clickedNode = (BaseNode) visibleNodes.get(position);
            clickListener.onClick(clickedNode, position);
        }
    }

    /**
     * 根据点击的position来展开或者折叠
     */
    public void expandOrCollapse(int position) {
        BaseNode n = (BaseNode) visibleNodes.get(position);
        if (n != null) {
            // Clicking a leaf changes nothing and does not refresh the list; null entries are
            // ignored too.
            if (n.isLeaf()) return;
            n.setExpand(!n.isExpand());
            // Flipping the flag alone does not change what is shown; the visible list must be
            // recomputed from the full list and the view notified.
            visibleNodes = NodeTreeHelper.filterVisibleNode(allNodes);
            notifyDataSetChanged();// 刷新视图
        }
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseNode node = (BaseNode) visibleNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // 通过设置paddingLeft来动态的调整layout中控件的显示
        convertView.setPadding(node.getLevel() * INDENT_WIDTH, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(BaseNode node, int position, View convertView, ViewGroup parent);

    /**
     * 刷新VisibleNodes数据
     */
    public void refreshData(List<Object> nodes) {
        try {
            // If sorting throws, the exception is printed and both old lists stay in place,
            // because allNodes is assigned only after getSortedNodes returns.
            allNodes = NodeTreeHelper.getSortedNodes(nodes, sortMode, true);
            visibleNodes = NodeTreeHelper.filterVisibleNode(allNodes);
            notifyDataSetChanged();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /// 添加对ListView节点点击的回调接口
    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener){
        this.clickListener = listener;
    }
    /// listview节点点击的回调接口
    public interface OnTreeNodeClickListener{
        void onClick(BaseNode node, int position);
    }
}
