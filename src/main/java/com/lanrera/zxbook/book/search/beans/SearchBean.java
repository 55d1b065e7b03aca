package com.lanrera.zxbook.book.search.beans;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;

import java.util.List;

/**
 * One page of search results and the number of all matches.
 */
@ServiceBean
public class SearchBean {
    public int total;
    public List<HomePageBean.ModuleBean.ItemsBean> books;
}
