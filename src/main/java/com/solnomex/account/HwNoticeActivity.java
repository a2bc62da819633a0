/*
 * Shows a list of notice titles beside the selected notice's HTML content, built from a JSON
 * payload in the launching intent's data extra. onCreate parses the payload into NoticeItem
 * entries for NoticeAdapter, and onItemClick swaps the shown notice and marks the selection. The
 * Back key is swallowed, so the screen closes only through its two close buttons.
 */
package com.solnomex.account;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ml.searchview.CustomTagHandler;
import com.ml.utils.ResourceHelper;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HwNoticeActivity extends Activity implements AdapterView.OnItemClickListener{
	private LinkedList noticeList;
	private TextView titleView;
	private TextView contentView;
	//标题
	private ListView titleListView;
	private NoticeAdapter adapter = null;
	private Button closeButton,secondCloseButton;
	 static SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.hw_notice_layout"));

		titleListView = (ListView) findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_list_title_zb"));
		closeButton = (Button) findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_notice_close"));
		contentView = (TextView) findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_notice_content"));
		secondCloseButton = (Button) findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_notice_close1"));
		titleView = (TextView) findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_list_title"));
		noticeList = new  LinkedList();
		
		preferences = getSharedPreferences("AccountMsg", MODE_PRIVATE);
		closeButton.setOnClickListener(new NoticeCloseClickListener(this));
		secondCloseButton.setOnClickListener(new NoticeCloseButtonListener(this));
		
		Intent it = getIntent();
		if(it != null){
			//rawContent格式如下：{"result":...,"data":"[{\"Title\":\"test\",\"Content\":\"test Content\"}]"}
			if(it.getStringExtra("data") == null) return;
			String rawContent = it.getStringExtra("data");
			try {
				JSONObject  json= new JSONObject(rawContent);
				// result is read only to require it: a missing or non-integer result throws and
				// stops all parsing.
				json.getInt("result");
				// data is itself a string holding a JSON array, so it is parsed a second time;
				// optString gives an empty string when data is absent, which also throws.
				JSONArray  item = new JSONArray(json.optString("data"));
				for(int i = 0; i < item.length();i++ ){
					JSONObject obj = item.getJSONObject(i);
					String title = obj.getString("Title");
					String content = obj.getString("Content");
					Spanned sContent = null;
					// From API 24 the legacy HTML mode is used; older versions parse with
					// CustomTagHandler, given the content view's text colors.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ // API 24 及以上
						sContent = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
					}
					else {
						sContent = Html.fromHtml(content,null,new CustomTagHandler(this, contentView.getTextColors()));
					}
					// The title is passed twice; the heading above the content comes from
					// getSummary.
					noticeList.add(new NoticeItem(title, title, sContent));
				}
				adapter = new NoticeAdapter(this, noticeList);
				// The first notice is shown at once; with an empty array the title and content
				// stay blank.
				if(!noticeList.isEmpty()){
					titleView.setText(((NoticeItem)noticeList.get(0)).getSummary());
					contentView.setText(((NoticeItem)noticeList.get(0)).getContent());
				}
				titleListView.setAdapter(adapter);
				titleListView.setOnItemClickListener(this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(noticeList != null){
			noticeList.clear();
			noticeList = null;
		}
		adapter = null;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		titleView.setText(((NoticeItem)noticeList.get(position)).getSummary());
		contentView.setText(((NoticeItem)noticeList.get(position)).getContent());
		// The selection is recorded statically on NoticeItem, then notifyDataSetChanged redraws
		// the list so the adapter can reflect it.
		NoticeItem.setSelectedIndex(position);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes Back entirely.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
