/*
 * Supplies a list view with notice titles from a LinkedList of NoticeItem and reuses rows through
 * a NoticeViewHolder kept as each row's tag. Highlighting follows the static selected index on
 * NoticeItem, which every adapter shares. A value of -1 means nothing has been chosen yet and
 * makes the first row look selected.
 */
package com.solnomex.account;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ml.utils.ResourceHelper;

import java.util.LinkedList;

public final class NoticeAdapter extends BaseAdapter {
	/**
	 * Raw list: every element must be a NoticeItem, or the cast in getView fails.
	 */
	private LinkedList items;
	private Activity context;

	public NoticeAdapter(Activity context, LinkedList items) {
		this.context = context;
		this.items = items;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View container;
		if (convertView == null) {
			container = LayoutInflater.from(context).inflate(
            		ResourceHelper.getIdentifier(context, "R.layout.hw_notice_item"), parent, false);
			
			NoticeViewHolder holder = new NoticeViewHolder();
			holder.text = ((TextView) container.findViewById(ResourceHelper.getIdentifier(context, "R.id.hw_notice_list_bt")));
			container.setTag(holder);
		} else {
			container = convertView;
		}
		
		NoticeViewHolder holder = (NoticeViewHolder) container.getTag();
		
		int selPosition = NoticeItem.getSelectedIndex();
		
		NoticeItem item = (NoticeItem) items.get(position);
		holder.text.setText(item.getTitle());
		// A row is highlighted when it matches the selected index, or when nothing is selected
		// (-1) and it is row 0. With selection 3, row 3 gets the orange fill and row 0 gets the
		// plain style.
		if ((position == NoticeItem.getSelectedIndex()) || ((selPosition == -1) && (position == 0))) {
			
			if(position == 0){//第一条公告选中特色
				holder.text.setTextColor(Color.rgb(253,227,249));
				holder.text.setBackgroundResource(ResourceHelper.getIdentifier(context, "R.drawable.hw_notice_bg_list1"));
				// Row 0 returns early so it keeps its drawable background instead of the orange
				// fill below.
				return container;
			}
			
			holder.text.setTextColor(Color.rgb(253,227,249));
			holder.text.setBackgroundColor(Color.rgb(248, 143, 75));
			
		} else {
			// Unselected rows reset both colors because a reused view may still carry a
			// highlighted style.
			holder.text.setTextColor(Color.rgb(103, 103, 102));
			holder.text.setBackgroundColor(Color.argb(0, 255, 255, 255));
		}
		
		return container;
	}
}
