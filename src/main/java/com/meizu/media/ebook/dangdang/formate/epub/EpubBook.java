/*
 * Adds an OPS path to a book and looks up navigation points. getNavPoint searches the top-level
 * points and their direct children for a chapter path. getAllNavPointList flattens those two
 * levels into one list. While flattening, it numbers pay-tip points in order and flags children as
 * sub entries.
 */
package com.meizu.media.ebook.dangdang.formate.epub;

import com.meizu.media.ebook.dangdang.formate.Book;
import com.meizu.media.ebook.dangdang.formate.DangChapter;
import com.meizu.media.ebook.dangdang.formate.DangNavPoint;

import java.util.ArrayList;
import java.util.List;

public class EpubBook extends Book {
	private String opsPath;

	public String getOpsPath() {
		return opsPath;
	}

	public void setOpsPath(String opsPath) {
		this.opsPath = opsPath;
	}
	
	@Override
	public DangEPubNavPoint getNavPoint(DangChapter mChapter) {
		List<DangNavPoint> navPs = getNavPointList();
		// A null list or null chapter gives null.
		if (navPs == null || mChapter == null) {
			return null;
		}
		DangNavPoint navP = null;
		for (DangNavPoint p : navPs) {
			// This matches when fullSrc equals the chapter path or contains it, so the path
			// "c1.html" matches "OPS/c1.html". A parent is tested before its own children, and the
			// first match wins.
			if (mChapter.getPath().equals(p.fullSrc)
					|| p.fullSrc.contains(mChapter.getPath())) {
				navP = p;
				break;
			}
			List<DangNavPoint> subNavPs = p.subNavPs;
			if (subNavPs != null) {
				for (DangNavPoint sub : subNavPs) {
					if (mChapter.getPath().equals(sub.fullSrc)
							|| sub.fullSrc.contains(mChapter.getPath())) {
						// A child match returns at once, while a parent match breaks out of the
						// loop.
						return (DangEPubNavPoint) sub;
					}
				}
			}
		}
		// This is null when nothing matched.
		return (DangEPubNavPoint) navP;
	}

    @Override
    public List<DangNavPoint> getAllNavPointList() {
        List<DangNavPoint> list = null;
        if (mNavPointList != null) {
            list = new ArrayList<DangNavPoint>();
            // Pay-tip numbering starts at 1 and runs across both levels in list order. A pay-tip
            // parent gets 1 and its pay-tip child gets 2.
            int index = 1;
            for (DangNavPoint p : mNavPointList) {
                DangEPubNavPoint np = (DangEPubNavPoint) p;
                if (np.isPayTip()) {
                    np.paytipIndex = index++;
                }
                list.add(np);
                if (p.subNavPs != null) {
                    for (DangNavPoint sp : np.subNavPs) {
                        DangEPubNavPoint subnp = (DangEPubNavPoint) sp;
                        // These points are changed in place, so each call renumbers them from 1
                        // again.
                        subnp.isSub = true;
                        if (subnp.isPayTip()) {
                            subnp.paytipIndex = index++;
                        }
                        list.add(subnp);
                    }
                }
            }
        }
        // This is null when there is no nav point list, and empty when that list is empty.
        return list;
    }
}
