/*
 * STAND-IN for Polidea's Android tree view (pl.polidea.treeview), which no registry serves: the
 * nodes of a tree, each at a level, in the order they are shown; a node's children show while it
 * is expanded.
 */
package pl.polidea.treeview;

import java.util.List;

public interface TreeStateManager<T> {

    /** Adds id as the last node, at level (0 = top; a deeper level makes it the child of the node before). */
    void addNodeAtEnd(T id, int level);

    /** The nodes whose ancestors are all expanded, in tree order. */
    List<TreeNodeInfo<T>> getVisibleNodes();

    /** Expands a collapsed node, collapses an expanded one. */
    void toggleExpanded(T id);
}
