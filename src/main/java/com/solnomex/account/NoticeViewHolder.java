/*
 * Caches a notice row's title TextView, set once when NoticeAdapter inflates the row.
 */
package com.solnomex.account;

import android.widget.TextView;

final class NoticeViewHolder
{
  TextView text;
}
