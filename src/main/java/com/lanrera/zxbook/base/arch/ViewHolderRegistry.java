package com.lanrera.zxbook.base.arch;

import java.util.ArrayList;
import java.util.List;

/**
 * Ties each row model class to its layout and holder class; the index of the entry is the view
 * type ItemAdapter uses. Registering a class again replaces its entry.
 */
public class ViewHolderRegistry {
    private static final ViewHolderRegistry INSTANCE = new ViewHolderRegistry();
    private final List<Class<?>> itemClasses = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();
    private final List<Class<? extends BaseViewHolder>> holders = new ArrayList<>();

    public static ViewHolderRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Class<?> itemClass, int layoutId, Class<? extends BaseViewHolder> holderClass) {
        int index = itemClasses.indexOf(itemClass);
        if (index >= 0) {
            layouts.set(index, layoutId);
            holders.set(index, holderClass);
        } else {
            itemClasses.add(itemClass);
            layouts.add(layoutId);
            holders.add(holderClass);
        }
    }

    synchronized int getViewType(Object item) {
        int index = itemClasses.indexOf(item.getClass());
        if (index < 0) {
            throw new IllegalStateException("no holder registered for " + item.getClass().getName());
        }
        return index;
    }

    synchronized int getLayout(int viewType) {
        return layouts.get(viewType);
    }

    synchronized Class<? extends BaseViewHolder> getHolder(int viewType) {
        return holders.get(viewType);
    }
}
