/*
 * Shows a dialog where the user picks place categories and an optional keyword for filtering
 * attractions. The previous keyword and selection arrive as arguments in onCreate and are
 * pre-checked in a multi-choice list in onCreateDialog. On OK, the checked list positions and
 * trimmed keyword go to the hosting activity through Callback, which onAttach requires the
 * activity to implement. OK closes the dialog only when the input passes validation; otherwise a
 * toast appears and the dialog stays open.
 */
package com.pelrevio.android.parkeren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import be.pelrevio.android.parkeren.R;

import com.pelrevio.android.parkeren.entity.CategoryEnum;

import java.util.ArrayList;
import java.util.Arrays;

public class AttractionFilterFragment extends DialogFragment {

	public static final String TAG = AttractionFilterFragment.class.getName();
	/**
	 * Categories passed in as arguments. They are used only to pre-check rows and are not updated
	 * as the user toggles items.
	 */
	private final ArrayList<CategoryEnum> selectedCategories = new ArrayList<>();
	/**
	 * Holds every enum constant in declaration order, so a list position is also the index into
	 * this list.
	 */
	private ArrayList<CategoryEnum> mFullCategoryList;
	private EditText keywordTV;
	public static final String EXTRA_KEYWORD = "EXTRA_KEYWORD";
	public static final String EXTRA_CATEGORIES_SELECTED = "EXTRA_CATEGORIES_SELECTED";
	private String oldKeyword;
	private ListView listView;
	private Callback mcallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle!=null){
			oldKeyword = bundle.getString(EXTRA_KEYWORD);
			// Unchecked cast: the caller must store an ArrayList of CategoryEnum as a Serializable
			// under this key.
			ArrayList<CategoryEnum> tempList = (ArrayList<CategoryEnum>)bundle.getSerializable(EXTRA_CATEGORIES_SELECTED);
			if (tempList!=null){
				selectedCategories.addAll(tempList);
			}
		}
		mFullCategoryList = new ArrayList<>(Arrays.asList(CategoryEnum.values()));
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_attraction_filter, null, false);

		listView = (ListView) view.findViewById(android.R.id.list);
		listView.setAdapter(new CategoryAdpter(getActivity(), mFullCategoryList));
		// Multiple-choice mode must be set before the setItemChecked calls below, because with no
		// choice mode the list ignores them.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		for (int i = 0 ; i < mFullCategoryList.size(); i ++){
			if (selectedCategories.contains(mFullCategoryList.get(i))){
				listView.setItemChecked(i, true);
			}else {
				listView.setItemChecked(i, false);
			}
		}

		keywordTV = (EditText) view.findViewById(R.id.keyword);
		keywordTV.setText(oldKeyword!=null?oldKeyword:"");

		// Both buttons get null listeners here and their real handlers are attached in onShow.
		// Builder-set button clicks always dismiss the dialog, which would skip validation.
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
		.setView(view)
		.setPositiveButton(android.R.string.ok, null)
		.setNegativeButton(android.R.string.cancel, null)
		.create();

		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						String kw = keywordTV.getText().toString().trim();
						ArrayList<CategoryEnum> newCategories = new ArrayList<>();
						SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
						for (int i = 0; i < sparseBooleanArray.size(); i++){
							if (sparseBooleanArray.get(i)){
								newCategories.add(mFullCategoryList.get(i));
							}
						}
						// Require a keyword or at least one category other than "show garages"
						if ((newCategories.isEmpty() || (newCategories.contains(CategoryEnum.SHOW_GARAGES) && newCategories.size() == 1)) && kw.isEmpty()){
							Toast.makeText(getActivity(), R.string.attractions_filter_validation_one_category, Toast.LENGTH_SHORT).show();
						}else {
							// The callback runs before dismiss. An empty category list is accepted
							// when a keyword is given.
							mcallback.filterUpdated(kw, newCategories);
							dismiss();
						}
					}
				});

				Button cancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		});

		return alertDialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement Callback.
		mcallback = (Callback) activity;
	}

	/**
	 * Renders each category's label resource in a CheckedTextView row and reuses rows through a
	 * ViewHolder stored as the view's tag.
	 */
	public static class CategoryAdpter extends BaseAdapter{

		private Context context;
		private ArrayList<CategoryEnum> categoryEnums;

		public CategoryAdpter(Context context,ArrayList<CategoryEnum> categoryEnums) {
			this.context = context;
			this.categoryEnums = categoryEnums;
		}

		@Override
		public int getCount() {
			return categoryEnums.size();
		}

		@Override
		public Object getItem(int position) {
			return categoryEnums.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; the fragment never changes the list after building
			// the adapter.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.attraction_category_list_item, null, false);
				viewHolder = new ViewHolder();
				viewHolder.checkedTextView = (CheckedTextView) convertView.findViewById(R.id.checkedTV);
				viewHolder.categoryEnum = null;
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.checkedTextView.setText(categoryEnums.get(position).resId);
			viewHolder.categoryEnum = categoryEnums.get(position);

			return convertView;
		}

		class ViewHolder{
			CheckedTextView checkedTextView;
			CategoryEnum categoryEnum;
		}

	}

	public interface Callback {
		void filterUpdated(String keyword, ArrayList<CategoryEnum> categories);
	}
}
