// Stand-in for the text-engine core (not served): a tree whose nodes keep their children in order.
package org.geometerplus.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ZLTree<T extends ZLTree<T>> {
    public final T Parent;
    public final int Level;
    private List<T> mySubTrees;

    protected ZLTree() {
        this(null);
    }

    @SuppressWarnings("unchecked")
    protected ZLTree(T parent) {
        Parent = parent;
        Level = parent == null ? 0 : parent.Level + 1;
        if (parent != null) {
            ((ZLTree<T>) parent).addSubTree((T) this);
        }
    }

    private void addSubTree(T subTree) {
        if (mySubTrees == null) {
            mySubTrees = new ArrayList<T>();
        }
        mySubTrees.add(subTree);
    }

    public final boolean hasChildren() {
        return mySubTrees != null && !mySubTrees.isEmpty();
    }

    public final List<T> subTrees() {
        return mySubTrees != null ? Collections.unmodifiableList(mySubTrees) : Collections.<T>emptyList();
    }

    public final int getSize() {
        int size = 1;
        for (T t : subTrees()) {
            size += t.getSize();
        }
        return size;
    }

    public void clear() {
        mySubTrees = null;
    }
}
