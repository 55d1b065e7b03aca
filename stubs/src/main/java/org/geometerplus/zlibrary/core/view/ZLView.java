// Stand-in for the text-engine core (not served): a view that paints pages and turns them.
package org.geometerplus.zlibrary.core.view;

public abstract class ZLView {
    public enum PageIndex {
        previous, current, next;

        public PageIndex getNext() {
            switch (this) {
                case previous:
                    return current;
                case current:
                    return next;
                default:
                    return null;
            }
        }

        public PageIndex getPrevious() {
            switch (this) {
                case next:
                    return current;
                case current:
                    return previous;
                default:
                    return null;
            }
        }
    }

    public enum Direction {
        leftToRight(true), rightToLeft(true), up(false), down(false);

        public final boolean IsHorizontal;

        Direction(boolean isHorizontal) {
            IsHorizontal = isHorizontal;
        }
    }

    public enum Animation {
        none, curl, slide, shift, fast
    }

    public abstract void paint(ZLPaintContext context, PageIndex pageIndex);

    public abstract void onScrollingFinished(PageIndex pageIndex);

    public abstract boolean canScroll(PageIndex index);

    public boolean onFingerSingleTap(int x, int y) {
        return false;
    }
}
