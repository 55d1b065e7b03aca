// Stand-in for the maker's pay library (com.lanrera.android.pay): the order handed to a channel.
package com.lanrera.android.pay;

public interface PayParams {
}
