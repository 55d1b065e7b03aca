package com.lanrera.zxbook.base.arch;

/**
 * Marker for a row model; ViewHolderRegistry ties its class to a layout and a holder.
 */
public interface ListItem {
}
