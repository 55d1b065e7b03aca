/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.meizu.media.ebook.model.purchase;

public class PayResult {
}
