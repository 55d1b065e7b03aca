package com.lanrera.zxbook.hybrid.partner;

import com.lanrera.network.ServiceBean;

/**
 * The token a partner page gets for the signed-in user.
 */
@ServiceBean
public class PartnerTokenInfo {
    public String token;
}
