/*
 * Reads a keyword typed by the user. When the keyword is not blank, it hides the keyboard, opens
 * GarageListActivity in keyword search mode with that text, and logs the keyword to Flurry. A
 * blank entry only shows a short error toast. Both the Enter key in the text field and a tap on
 * the search icon call getEvent, so either path runs the same checks.
 */
package com.pelrevio.android.parkeren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import be.pelrevio.android.parkeren.R;

import com.flurry.android.FlurryAgent;
import com.pelrevio.android.parkeren.utils.PelrevioUtils;

import java.util.HashMap;
import java.util.Map;

public class SearchPlaceActivity extends PelreVioBaseActivity {

	/**
	 * Filled from string resources in onCreate, so it is empty only before onCreate has run.
	 */
	private String invalidSearch = "";
	private TextView title;
	private ImageView searchIcon;
	public EditText enterKeyword;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.search_title);
		searchIcon = (ImageView) findViewById(R.id.search_icon);
		enterKeyword = (EditText) findViewById(R.id.enterKeyword);
		invalidSearch = getString(R.string.general_error_message_no_search_results);

		enterKeyword.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;

				// Only the key release is acted on, so one Enter press starts one search instead
				// of one for key down and one for key up; other keys return false and are left to
				// the field.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
					getEvent();
					handled = true;
				}
				return handled;
			}
		});

		searchIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getEvent();
			}

		});
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Not used on this activity
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final boolean displayMenu = super.onCreateOptionsMenu(menu);
		// Drops the refresh item from the menu that the super call built, while keeping the super
		// call's result on whether to show the menu.
		menu.removeItem(R.id.refresh);
		return displayMenu;
	}

	/**
	 * Whitespace is trimmed first, so an entry of only spaces becomes empty and gets the toast,
	 * while "  Gent " is searched and logged as "Gent".
	 */
	public void getEvent() {
		String editTextContent = enterKeyword.getText().toString();
		editTextContent = editTextContent.trim();
		if (!editTextContent.equals("") && !editTextContent.equals("\n") && !editTextContent.startsWith(" ")) {
			hideSoftKeyboard();
			searchLocationByCity(editTextContent);
			final Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("SearchedKeywordtitle", editTextContent);
			FlurryAgent.logEvent(PelrevioUtils.FlurryAnalytics.FA_SEARCHKEYWORD, parameterMap);
		} else {
			Toast.makeText(this, invalidSearch, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Puts the query under GarageListActivity.SEARCH_KEYWORD and HomeActivity.KEYWORD under
	 * HomeActivity.SEARCH_MODE; the query is not checked here, only in getEvent.
	 */
	public void searchLocationByCity(String query) {
		final Intent searchActivity = new Intent(this, GarageListActivity.class);
		searchActivity.putExtra(GarageListActivity.SEARCH_KEYWORD, query);
		searchActivity.putExtra(HomeActivity.SEARCH_MODE, HomeActivity.KEYWORD);
		startActivity(searchActivity);

	}

	private void hideSoftKeyboard() {
		// Hiding keyboard after entering the data
		if (this.getCurrentFocus() != null) {
			// The keyboard is hidden only while an EditText holds focus, and the window token
			// always comes from enterKeyword.
			if (this.getCurrentFocus() instanceof EditText) {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(enterKeyword.getWindowToken(), 0);
			}
		}
	}
}
