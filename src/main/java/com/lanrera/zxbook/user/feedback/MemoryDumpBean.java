package com.lanrera.zxbook.user.feedback;

import com.lanrera.network.ServiceBean;

/**
 * Asks for a memory dump the next time the app is opened after openTime.
 */
@ServiceBean
public class MemoryDumpBean {
    public long openTime;
}
