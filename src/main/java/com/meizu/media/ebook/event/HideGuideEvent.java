/*
 * Empty marker event; receiving an instance is the whole signal, with no payload.
 */
package com.meizu.media.ebook.event;

public class HideGuideEvent {
}
