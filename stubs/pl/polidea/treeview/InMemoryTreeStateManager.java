/* STAND-IN for Polidea's tree view (see TreeStateManager): the tree kept in a list, all expanded at first. */
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

    private final List<T> ids = new ArrayList<>();
    private final List<Integer> levels = new ArrayList<>();
    private final Set<T> collapsed = new HashSet<>();

    @Override
    public synchronized void addNodeAtEnd(T id, int level) {
        ids.add(id);
        levels.add(level);
    }

    @Override
    public synchronized List<TreeNodeInfo<T>> getVisibleNodes() {
        List<TreeNodeInfo<T>> visible = new ArrayList<>();
        int hiddenBelow = Integer.MAX_VALUE; // nodes deeper than this sit under a collapsed node
        for (int i = 0; i < ids.size(); i++) {
            int level = levels.get(i);
            if (level > hiddenBelow) {
                continue;
            }
            hiddenBelow = Integer.MAX_VALUE;
            T id = ids.get(i);
            boolean withChildren = i + 1 < ids.size() && levels.get(i + 1) > level;
            boolean expanded = withChildren && !collapsed.contains(id);
            visible.add(new TreeNodeInfo<>(id, level, withChildren, expanded));
            if (withChildren && !expanded) {
                hiddenBelow = level;
            }
        }
        return visible;
    }

    @Override
    public synchronized void toggleExpanded(T id) {
        if (!collapsed.remove(id)) {
            collapsed.add(id);
        }
    }
}
