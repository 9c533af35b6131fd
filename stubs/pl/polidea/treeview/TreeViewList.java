/* STAND-IN for Polidea's tree view (see TreeStateManager): a ListView whose row clicks go to the adapter. */
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class TreeViewList extends ListView {

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        final AbstractTreeViewAdapter<?> tree = (AbstractTreeViewAdapter<?>) adapter;
        setOnItemClickListener((parent, view, position, id) -> tree.handleItemClick(view, tree.getTreeId(position)));
    }
}
