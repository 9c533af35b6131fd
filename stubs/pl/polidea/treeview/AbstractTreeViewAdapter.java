/*
 * STAND-IN for Polidea's tree view (see TreeStateManager): the rows of a TreeViewList, one per
 * visible node, indented by level; a click on a node with children expands or collapses it.
 */
package pl.polidea.treeview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows each visible node as the row the subclass builds, indented by left padding of 24 dp per
 * level, capped at numberOfLevels - 1; unlike Polidea's adapter, this stub draws no expand or
 * collapse indicator.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

    private final Activity activity;
    private final TreeStateManager<T> treeStateManager;
    private final int numberOfLevels;
    private List<TreeNodeInfo<T>> visibleNodes;

    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels) {
        this.activity = activity;
        this.treeStateManager = treeStateManager;
        this.numberOfLevels = numberOfLevels;
        this.visibleNodes = treeStateManager.getVisibleNodes();
    }

    public abstract View getNewChildView(TreeNodeInfo<T> node);

    public abstract View updateView(View view, TreeNodeInfo<T> node);

    public Activity getActivity() {
        return activity;
    }

    public T getTreeId(int position) {
        return visibleNodes.get(position).getId();
    }

    /** Expands or collapses a node with children; subclasses answer clicks on their own. */
    public void handleItemClick(View view, Object id) {
        treeStateManager.toggleExpanded((T) id);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        visibleNodes = treeStateManager.getVisibleNodes();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return getTreeId(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo<T> node = visibleNodes.get(position);
        View row = convertView == null ? getNewChildView(node) : updateView(convertView, node);
        int indent = (int) (24 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(indent * Math.min(node.getLevel(), numberOfLevels - 1), row.getPaddingTop(),
                row.getPaddingRight(), row.getPaddingBottom());
        return row;
    }
}
