/*
 * Orders share targets by their display label, and separately moves known apps to the head of a
 * share list. compare delegates to compareWithName, which loads each label through the
 * PackageManager and trims it. In a Chinese locale it first puts ASCII-led differences ahead of
 * non-ASCII ones. It then walks both labels, comparing digit runs by numeric value and passing
 * other differences to a primary-strength Collator. resortResolveInfos does not use the
 * comparator; it mutates and returns the list it is given.
 */
package com.meizu.share.utils;

import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ShareDisplayNameComparator implements Comparator<ResolveInfo> {
    private PackageManager packageManager;
    /**
     * Fixed at construction from the default locale's language, so an existing instance never sees
     * a later locale change.
     */
    private boolean chinese;
    private final Collator collator;

    public ShareDisplayNameComparator (PackageManager packageManager) {
        this.packageManager = packageManager;
        chinese = "zh".equals(Locale.getDefault().getLanguage());
        collator = Collator.getInstance();
        // Strength 0 is Collator.PRIMARY, so case and accent differences are ignored when the
        // collator decides.
        collator.setStrength(0);
    }

    @Override
    public int compare (ResolveInfo a, ResolveInfo b) {
        return compareWithName(a, b);
    }

    public final int compareWithName (ResolveInfo a, ResolveInfo b) {
        // A null label falls back to the activity class name. Both labels are trimmed, so leading
        // or trailing spaces never affect the order.
        CharSequence sa = a.loadLabel(this.packageManager);
        if (sa == null) {
            sa = a.activityInfo.name;
        }
        CharSequence sb = b.loadLabel(this.packageManager);
        if (sb == null) {
            sb = b.activityInfo.name;
        }
        String saStr = sa.toString().trim();
        String sbStr = sb.toString().trim();
        int sal = saStr.length();
        int sbl = sbStr.length();

        // In a Chinese locale, ASCII characters sort before non-ASCII ones
        if (this.chinese && sal > 0 && sbl > 0) {
            // Only the first differing character is checked, e.g. "QQ" against "微信" gives -1 at
            // index 0. If both characters are on the same side of 128, the loop breaks to the
            // general comparison. If b is a proper prefix of a, a sorts after b at once.
            for (int i = 0; i < sal; i++) {
                if (i >= sbl) {
                    return 1;
                }
                char chr1 = saStr.charAt(i);
                char chr2 = sbStr.charAt(i);

                if (chr1 != chr2) {
                    if ((chr1 >= 128 && chr2 < 128) || (chr2 >= 128 && chr1 < 128)) {
                        return chr1 < 128 ? -1 : 1;
                    }
                    break;
                }
            }
        }
        int ai = 0;
        int bi = 0;

        // Each pass measures the digit runs starting at ai and bi, compares them, then compares
        // the single character after the runs and moves both indexes past it.
        while (ai < sal && bi < sbl) {
            // Find the runs of digits starting at the current positions
            int i = ai;
            while (i < sal) {
                char ca = saStr.charAt(i);
                if (ca < '0' || ca > '9') {
                    break;
                }
                i++;
            }
            int j = bi;
            while (j < sbl) {
                char cb = sbStr.charAt(j);
                if (cb < '0' || cb > '9') {
                    break;
                }
                j++;
            }
            int ar = i - ai;
            int br = j - bi;

            // When both runs are digits of different lengths, leading zeros are stripped and the
            // shorter number sorts first: "app9" against "app10" returns 1 - 2 = -1. If the
            // stripped digits are equal, the side with more leading zeros sorts first: "007"
            // against "7" returns 1 - 3 = -2. If only one side has digits, the collator decides on
            // the rest of both strings.
            if (ar != br) {
                if (ar > 0 && br > 0) {
                    while (ai < i && saStr.charAt(ai) == '0') {
                        ai++;
                    }
                    while (bi < j && sbStr.charAt(bi) == '0') {
                        bi++;
                    }
                    if (i - ai != j - bi) {
                        return (i - ai) - (j - bi);
                    }
                    while (ai < i && bi < j) {
                        char ca = saStr.charAt(ai);
                        char cb = sbStr.charAt(bi);
                        if (ca != cb) {
                            return ca - cb;
                        }
                        ai++;
                        bi++;
                    }
                    return br - ar;
                }
                return this.collator.compare(saStr.substring(ai), sbStr.substring(bi));
            } else if (ar > 0) {
                for (; ai < i; ai++, bi++) {
                    char ca = saStr.charAt(ai);
                    char cb = sbStr.charAt(bi);
                    if (ca != cb) {
                        return ca - cb;
                    }
                }
            }

            // Once either label is used up after its run, the shorter label sorts first.
            if (i >= sal || j >= sbl) {
                return sal - sbl;
            }
            char ca = saStr.charAt(i);
            char cb = sbStr.charAt(j);

            if (ca <= 'a' && ca >= 'z') {
                if (cb <= 65 && cb >= 90) {
                    cb = (char) (cb + 32);
                }
                if (ca != cb) {
                    return ca - cb;
                }
            } else if (ca <= 'A' && ca >= 'Z') {
                if (cb <= 97 && cb >= 122) {
                    cb = (char) (cb - 32);
                }
                if (ca != cb) {
                    return ca - cb;
                }
            } else if (ca != cb) {
                // The first differing non-digit character sends the rest of both strings, from
                // that character on, to the collator. Equal characters are stepped over and the
                // loop continues.
                return this.collator.compare(saStr.substring(i), sbStr.substring(j));
            }
            ai = i + 1;
            bi = j + 1;
        }
        return sal - sbl;
    }

    /**
     * Moves recognised apps to the front in place and returns the same list, or null for null
     * input; the list must support remove and add. Each match is reinserted at index 0, so the
     * last one moved ends up first. The final head is WeChat favorite, WeChat timeline, Weibo,
     * email, the com.meizu.share Bluetooth launcher, Bluetooth, notepaper, MMS, browser, gallery,
     * video, music, then the remaining entries in their original order.
     */
    public List<ResolveInfo> resortResolveInfos (List<ResolveInfo> shareAll) {
        if (shareAll == null) {
            return null;
        }
        ComponentInfo componentInfo;
        String packageName;
        ResolveInfo music = null;
        ResolveInfo video = null;
        ResolveInfo gallery = null;
        ResolveInfo browser = null;
        ResolveInfo mms = null;
        ResolveInfo notepaper = null;
        ResolveInfo bluetooth = null;
        ResolveInfo meizushare = null;
        ResolveInfo email = null;
        ResolveInfo weibo = null;
        ResolveInfo wxTimeline = null;
        ResolveInfo wxFavorite = null;

        for (ResolveInfo ri : shareAll) {
            // An entry without activityInfo is read through serviceInfo. Both are ComponentInfo,
            // so the package and class name are read the same way.
            if (ri.activityInfo !=null) {
                componentInfo = ri.activityInfo;
            } else {
                componentInfo = ri.serviceInfo;
            }
            packageName = componentInfo.packageName;

            // If several entries match one category, the later one overwrites the earlier; only
            // that one is moved and the others keep their place.
            if ("com.android.email".equals(packageName)) {
                email = ri;
            } else if ("com.android.mms".equals(packageName) && componentInfo.name.equals("com.android.mms.ui.ComposeMessageActivity")) {
                mms = ri;
            } else if ("com.android.bluetooth".equals(packageName) && componentInfo.name.equals(
                    "com.android.bluetooth.opp.BluetoothOppLauncherActivity")) {
                bluetooth = ri;
            } else if ("com.meizu.share".equals(packageName) && componentInfo.name.equals(
                    "com.meizu.share.BluetoothOppLauncherActivity")) {
                meizushare = ri;
            } else if ("com.meizu.notepaper".equals(packageName)) {
                notepaper = ri;
            } else if ("com.meizu.media.music".equals(packageName)) {
                music = ri;
            } else if ("com.meizu.media.video".equals(packageName)) {
                video = ri;
            } else if ("com.meizu.media.gallery".equals(packageName)) {
                gallery = ri;
            } else if ("com.android.browser".equals(packageName)) {
                browser = ri;
            } else if ("com.tencent.mm".equals(packageName) && componentInfo.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                wxTimeline = ri;
            } else if ("com.tencent.mm".equals(packageName) && componentInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
                wxFavorite = ri;
            } else if ("com.sina.weibo".equals(packageName)) {
                weibo = ri;
            }
        }
        if (null != music) {
            shareAll.remove(music);
            shareAll.add(0, music);
        }
        if (null != video) {
            shareAll.remove(video);
            shareAll.add(0, video);
        }
        if (null != gallery) {
            shareAll.remove(gallery);
            shareAll.add(0, gallery);
        }
        if (null != browser) {
            shareAll.remove(browser);
            shareAll.add(0, browser);
        }
        if (null != mms) {
            shareAll.remove(mms);
            shareAll.add(0, mms);
        }
        if (null != notepaper) {
            shareAll.remove(notepaper);
            shareAll.add(0, notepaper);
        }
        if (null != bluetooth) {
            shareAll.remove(bluetooth);
            shareAll.add(0, bluetooth);
        }
        if (null != meizushare) {
            shareAll.remove(meizushare);
            shareAll.add(0, meizushare);
        }

        if (null != email) {
            shareAll.remove(email);
            shareAll.add(0, email);
        }

        if (null != weibo) {
            shareAll.remove(weibo);
            shareAll.add(0, weibo);
        }

        if (null != wxTimeline) {
            shareAll.remove(wxTimeline);
            shareAll.add(0, wxTimeline);
        }

        if (null != wxFavorite) {
            shareAll.remove(wxFavorite);
            shareAll.add(0, wxFavorite);
        }
        return shareAll;
    }
}
