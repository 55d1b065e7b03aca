package com.lanrera.zxbook.reader.ad;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import java.util.List;

import retrofit2.http.GET;

/** The reader's ad strategies from the server. */
@ApiService
public interface AdStrategyService {
    @GET("/ad/strategy")
    HttpResultBean<List<AdStrategyBean>> getStrategy();
}
