package com.lanrera.zxbook.reader.exit;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import java.util.List;

/**
 * The exit-reader windows the server offers: the window after a recharge, the recharge window and
 * the ordinary windows in priority order. EMPTY stands for "nothing to offer".
 */
@ServiceBean
public class DialogBean {
    public static final DialogBean EMPTY = new DialogBean();

    public boolean hasRecharged;
    public RecommendDialogBean window;
    public RecommendDialogBean rechargeWindow;
    public List<RecommendDialogBean> windows;
    private transient boolean exposed;

    public static boolean isEmpty(DialogBean data) {
        return data == null || data == EMPTY;
    }

    /** Whether these windows were exposed before; from now on they count as exposed. */
    public synchronized boolean markExpose() {
        boolean was = exposed;
        exposed = true;
        return was;
    }
}
