/*
 * Describes a shopping cart change as one of four kinds, and instances come only from the static
 * factories because the constructor is private. Each factory creates a new event, sets its kind
 * and keeps the caller's list of affected cart books. Only failedEvent fills errorCode and
 * resolves errorMessage through Cart.getErrorMsg; for the other three kinds errorCode stays 0 and
 * errorMessage stays null, so listeners should branch on getEventType before reading the error
 * fields.
 */
package com.meizu.media.ebook.event;

import com.meizu.media.ebook.model.serverapi.Cart;

import java.util.ArrayList;
import java.util.List;

public class CartEvent {

    public enum EventType {
        FAILED,
        ADDED,
        REMOVED,
        UPDATE;
    }

    private List<Cart.CartBook> changedBooks = null;
    private int errorCode;
    private String errorMessage;
    private CartEvent.EventType eventType;

    /**
     * Private so that every instance passes through a factory that sets eventType.
     */
    private CartEvent() {
    }

    public List<Cart.CartBook> getChangedBooks() {
        return this.changedBooks;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public CartEvent.EventType getEventType() {
        return this.eventType;
    }

    public static CartEvent addBookEvent(List<Cart.CartBook> changedBooks) {
        CartEvent event = new CartEvent();
        event.eventType = CartEvent.EventType.ADDED;
        event.changedBooks = new ArrayList<>();
        event.changedBooks = changedBooks;
        return event;
    }

    public static CartEvent removeBookEvent(List<Cart.CartBook> changedBooks) {
        CartEvent event = new CartEvent();
        event.eventType = CartEvent.EventType.REMOVED;
        event.changedBooks = new ArrayList<>();
        event.changedBooks = changedBooks;
        return event;
    }

    /**
     * Example: failedEvent(books, code) yields a FAILED event whose errorCode is code and whose
     * message is Cart.getErrorMsg(code).
     */
    public static CartEvent failedEvent(List<Cart.CartBook> changedBooks, int errorCode) {
        CartEvent event = new CartEvent();
        event.eventType = CartEvent.EventType.FAILED;
        event.changedBooks = new ArrayList<>();
        event.changedBooks = changedBooks;
        event.errorCode = errorCode;
        event.errorMessage = Cart.getErrorMsg(errorCode);
        return event;
    }

    public static CartEvent bookChangedEvent(List<Cart.CartBook> changedBooks) {
        CartEvent event = new CartEvent();
        event.eventType = CartEvent.EventType.UPDATE;
        event.changedBooks = new ArrayList<>();
        event.changedBooks = changedBooks;
        return event;
    }
}
