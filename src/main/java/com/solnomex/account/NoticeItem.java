/*
 * Holds one notice's title, summary and formatted content. It also keeps a single static selected
 * index, shared by every instance and by NoticeAdapter, which starts at -1 and changes only
 * through setSelectedIndex.
 */
package com.solnomex.account;

import android.text.Spanned;

public final class NoticeItem
{
  private String title;
  private String summary;
  private Spanned content;
  private static int selectedIndex = -1;

  public NoticeItem(String title,String summary,Spanned content) {
    this.title = title;
    this.summary = summary;
    this.content = content;
  }

  public static void setSelectedIndex(int position) {
    selectedIndex = position;
  }

  public static int getSelectedIndex() {
    return selectedIndex;
  }

  public final String getTitle() {
    return title;
  }

  public final String getSummary() {
    return summary;
  }

  public final Spanned getContent() {
    return this.content;
  }
}
