package com.meizu.media.ebook.fragment;

/**
 * id, name and icon start from the fragment arguments; the other fields are filled from the server
 * response.
 */
class ColumnDetailFragment2$ColumnInfo
{
  int backgroundColor;
  int count;
  long columnId;
  String icon;
  String image;
  boolean force;
  String name;
  String summary;
}
