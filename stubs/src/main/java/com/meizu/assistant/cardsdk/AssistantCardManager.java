package com.meizu.assistant.cardsdk;

import android.content.Context;
import android.widget.RemoteViews;

/* Stand-in for the Meizu assistant card SDK (not served): no card host, so no card is enabled. */
public final class AssistantCardManager {
    private AssistantCardManager() {
    }

    public static boolean isCardEnabled(Context context, String cardId) {
        return false;
    }

    public static void updateCard(Context context, String cardId, RemoteViews views) { }

    public static void updateCardToEmpty(Context context, String cardId) { }
}
