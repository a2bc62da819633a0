/*
 * Shows the country list and returns the picked entry to the caller that started it for a result.
 * onCreate splits each "code|short name|name" entry into a row such as "+44  United Kingdom" and
 * keeps the raw array in countries. onItemClick splits the entry at the clicked position again and
 * finishes with result 2004.
 */
package com.ml.searchview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ml.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Country picker. Each entry of the array hw_country_codes is "code|short name|name"; a pick
 * returns result 2004 with countrynum, namejx, name and xlkstate (the picker closed, so the
 * caller's drop-down shows closed again).
 */
public class SearchCountry extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Kept in the same order as the list rows, so a clicked position indexes its own entry here.
	 */
	private String[] countries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		countries = getResources().getStringArray(ResourceHelper.getIdentifier(this, "R.array.hw_country_codes"));
		List<String> rows = new ArrayList<String>();
		for (String country : countries) {
			// An entry with fewer than three parts throws here and ends onCreate.
			String[] parts = country.split("\\|");
			rows.add("+" + parts[0] + "  " + parts[2]);
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String[] parts = countries[position].split("\\|");
		Intent data = new Intent();
		data.putExtra("countrynum", parts[0]);
		data.putExtra("namejx", parts[1]);
		data.putExtra("name", parts[2]);
		data.putExtra("xlkstate", true);
		setResult(2004, data);
		finish();
	}
}
