/*
 * A recharge bundle: its price, the book coins it grants, optional bonus coins and a name, stored
 * in `bookcoin_combo`.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 *
 * 充值套餐实体类
 *
 */

public class ComboItem extends BaseModel {
    public long id;

    public int price;

    public int bookCoinCount;

    public int bonusCoinCount;

    public String name;

    public boolean hasBonus(){
        // Any nonzero bonus counts, including a negative one.
        return bonusCoinCount!=0;
    }

    @Override
    public String toString() {
        return " id:"+id+
                " price:"+price+
                " book_coin_count:"+bookCoinCount+
                " bonus_coin_count:"+bonusCoinCount+
                " name:"+name;
    }
}
