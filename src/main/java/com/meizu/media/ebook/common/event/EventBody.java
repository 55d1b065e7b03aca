/*
 * Empty marker interface: it declares no methods, so implementing it only tags a type.
 */
package com.meizu.media.ebook.common.event;

public interface EventBody {

}
