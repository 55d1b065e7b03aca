/*
 * Base preference entry: a numeric id and a checked flag that starts out true.
 */
package com.meizu.media.ebook.entity;

public class UserPreference {
    public int id;
    public boolean isChecked = true;
}
