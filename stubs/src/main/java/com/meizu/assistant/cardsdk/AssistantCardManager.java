// Stand-in for the Meizu assistant card SDK's manager: whether the assistant turned a card on. No
// assistant app is here to show a card, so card views are handed to nobody.
package com.meizu.assistant.cardsdk;

import android.content.Context;
import android.widget.RemoteViews;

public class AssistantCardManager {
    private static final String PREFS = "assistant_cards";

    private AssistantCardManager() {
    }

    static void setCardEnabled(Context context, String cardId, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(cardId, enabled).apply();
    }

    public static boolean isCardEnabled(Context context, String cardId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(cardId, false);
    }

    public static void updateCard(Context context, String cardId, RemoteViews views) {
    }

    public static void updateCardToEmpty(Context context, String cardId) {
    }
}
