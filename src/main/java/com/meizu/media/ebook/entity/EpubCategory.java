/*
 * Flattens a table-of-contents tree into its leaf entries, in depth-first order, and can move the
 * shared reader instance to a chosen leaf. collectLeaves fills the list from the root.
 * openBookText looks up an index in that list, and setBookData rebuilds the same list from a new
 * root.
 */
package com.meizu.media.ebook.entity;

import com.meizu.media.ebook.data.BookshelfRecord;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.tree.ZLTree;

public class EpubCategory {
    /**
     * The constructor replaces this initial list, so leaves always starts empty before it is
     * collected.
     */
    private List<TOCTree> leaves = new ArrayList<>();
    private ZLTree<?> root;

    public EpubCategory(TOCTree root) {
        this.root = root;
        leaves = new ArrayList<>();
        collectLeaves(this.root);
    }

    public int count() {
        return leaves.size();
    }

    /**
     * Recursive walk that keeps only childless nodes. For a root with chapter A (sections A1, A2)
     * and chapter B, leaves is A1, A2, B, and A itself is skipped. Every leaf is cast to TOCTree,
     * so a leaf of another type throws ClassCastException.
     */
    private void collectLeaves(ZLTree<?> tree) {
        if (tree.hasChildren()) {
            for (ZLTree<?> child : tree.subTrees()) {
                collectLeaves(child);
            }
        } else {
            leaves.add((TOCTree) tree);
        }
    }

    /**
     * Clamps an out-of-range index instead of failing: with 4 leaves, -3 becomes 0 and 10 becomes
     * 3. It returns silently when there are no leaves, when the leaf has no reference, or when no
     * reader instance exists.
     */
    protected void openBookText(int index) {
        if (leaves.isEmpty()) {
            return;
        }
        if (index < 0) {
            index = 0;
        } else if (index >= leaves.size()) {
            index = leaves.size() - 1;
        }

        final TOCTree content = leaves.get(index);
        final TOCTree.Reference ref = content.getReference();
        if (ref == null) {
            return;
        }

        final FBReaderApp fbReader = FBReaderApp.Instance();
        if (fbReader != null) {
            // Offsets 0, 0 put the view at the start of the referenced paragraph.
            fbReader.BookTextView.gotoPosition(ref.ParagraphIndex, 0, 0);
            fbReader.showBookTextView();
        }
    }

    /**
     * Returns the internal list, not a copy, so callers see later rebuilds and can change its
     * contents.
     */
    public List<TOCTree> getItems(){
        return leaves;
    }

    /**
     * Clears and refills the existing list rather than making a new one, so a list obtained
     * earlier from getItems shows the new leaves.
     */
    public void setBookData(TOCTree root, BookshelfRecord book){
        this.root = root;
        leaves.clear();
        collectLeaves(this.root);
    }
}
