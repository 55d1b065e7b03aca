/*
 * Empty marker event; listeners react to its type, since it carries no data.
 */
package com.meizu.media.ebook.event;

public class GotoBookThoughtOriginalEvent {
}
