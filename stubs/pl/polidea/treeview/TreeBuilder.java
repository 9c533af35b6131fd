/* STAND-IN for Polidea's tree view (see TreeStateManager): fills a TreeStateManager node by node. */
package pl.polidea.treeview;

public class TreeBuilder<T> {

    private final TreeStateManager<T> manager;

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    /** Adds id after the nodes added so far; the nodes must come parent first, depth first. */
    public void sequentiallyAddNextNode(T id, int level) {
        manager.addNodeAtEnd(id, level);
    }
}
