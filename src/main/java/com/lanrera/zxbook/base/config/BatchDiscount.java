package com.lanrera.zxbook.base.config;

import com.lanrera.network.ServiceBean;

/**
 * Buying chapterSize chapters at once costs discountRate percent.
 */
@ServiceBean
public class BatchDiscount {
    public int discountRate;
    public int chapterSize;
}
