/*
 * Provides two drop-down selectors that share one list view. Tapping a header opens its options in
 * the shared list and closes the other header. Tapping an option stores its key as that header's
 * selection, closes the list and notifies the listener. Each selection is a key into a map
 * supplied by the caller, with null meaning the default text. The header labels are refreshed from
 * those maps, so initSelect1 and initSelect2 must supply the maps before a header is opened or a
 * selection is shown.
 */
package com.valreren.app.ui.widget.select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.ui.widget.base.BaseViewGroup;
import com.valreren.app.utils.Tools;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListSelectableView extends BaseViewGroup {

	public ListSelectableView(Context context) {
		super(context);
	}

	public ListSelectableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListSelectableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private View view;
	private View selectedItemView;
	private ListView selectListView;
	private TextView selectedItemTextView;
	private String selectedItemDefaultText;
	private LinkedHashMap<String, String> selectedItemList;
	/**
	 * Key of the chosen entry in selectedItemList, or null while the default text is shown.
	 */
	private String selectedItemSelectedId = null;
	private OnItemSelected onItemSelected = null;
	private View selectedItem2View;
	private TextView selectedItem2TextView;
	private String selectedItem2DefaultText;
	private LinkedHashMap<String, String> selectedItem2List;
	private String selectedItem2SelectedId = null;
	private OnItemSelected onItem2Selected = null;
	/**
	 * Records which header's list is open. At most one flag is true, because each toggle clears
	 * the other.
	 */
	private Boolean selectedItemSelected = false;
	private Boolean selectedItem2Selected = false;

	@Override
	protected void initView() {
		view = LayoutInflater.from(getContext()).inflate(
				R.layout.ui_list_selectable, this, true);
		selectedItemView = view.findViewById(R.id.selectedItem);
		selectedItemTextView = (TextView) selectedItemView
				.findViewById(R.id.selectedItemText);
		selectListView = (ListView) view.findViewById(R.id.selectList);
		selectedItem2View = view.findViewById(R.id.selectedItem2);
		selectedItem2TextView = (TextView) selectedItem2View
				.findViewById(R.id.selectedItem2Text);

		selectedItemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleSelectedList();
			}
		});

		selectedItem2View.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleSelectedList2();
			}
		});

		selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The open list is identified by selectedItemSelected alone; when it is
						// false, the click counts as a choice in the second list.
						HashMapAdapter adapter = (ListSelectableView.HashMapAdapter) parent
								.getAdapter();
						String key = adapter.getKey(position);
						// Captured before toggling, because the toggle below resets the flag; the
						// listener gets it so it can tell which selector changed.
						boolean selected = selectedItemSelected;

						if (selectedItemSelected) {

							// The synthetic default row clears the selection instead of storing
							// its key.
							if (key.equals(HashMapAdapter.DEFAULT)) {
								selectedItemSelectedId = null;
							} else {
								selectedItemSelectedId = key;
							}
							// This list is open at this point, so the toggle closes it and
							// refreshes the labels.
							toggleSelectedList();
						} else {

							if (key.equals(HashMapAdapter.DEFAULT)) {
								selectedItem2SelectedId = null;
							} else {
								selectedItem2SelectedId = key;
							}
							toggleSelectedList2();
						}

						// The raw key is passed, which is HashMapAdapter.DEFAULT when the default
						// row was picked.
						if (onItemSelected != null) {
							onItemSelected.selected(selected, key);
						}
					}
				});
	}

	/**
	 * Opens the first list if it is closed and closes it if it is open. Either way the second
	 * header is marked closed and restyled, so opening one list replaces the other in the shared
	 * list view.
	 */
	private void toggleSelectedList() {
		if (!selectedItemSelected) {
			selectedItemSelected = true;
			selectListView.setAdapter(new HashMapAdapter(
					selectedItemDefaultText, selectedItemList,
					selectedItemSelectedId));
			activateMenu(selectedItemView);
		} else {
			selectedItemSelected = false;
			deActivateMenu(selectedItemView);
			selectListView.setAdapter(null);

		}
		selectedItem2Selected = false;
		deActivateMenu2(selectedItem2View);
		updateSelectedItemSelected();
	}

	/**
	 * Mirror of toggleSelectedList for the second header, ending with a refresh of the second
	 * label only.
	 */
	private void toggleSelectedList2() {
		if (!selectedItem2Selected) {
			selectedItem2Selected = true;
			activateMenu2(selectedItem2View);
			selectListView.setAdapter(new HashMapAdapter(
					selectedItem2DefaultText, selectedItem2List,
					selectedItem2SelectedId));
		} else {
			selectedItem2Selected = false;
			deActivateMenu2(selectedItem2View);
			selectListView.setAdapter(null);

		}
		selectedItemSelected = false;
		deActivateMenu(selectedItemView);
		updateSelectedItem2Selected();
	}

	/**
	 * Restores the idle background and icon tint; the Menu2 variants do the same but look up a
	 * different icon id.
	 */
	private void deActivateMenu(View selectedItemView) {
		selectedItemView.setBackgroundColor(getContext().getResources()
				.getColor(R.color.filter_background));
		ImageView icon = (ImageView) selectedItemView
				.findViewById(R.id.tag_menu_icon);
		Tools.applyColor(icon,
				getContext().getResources().getColor(R.color.filter_icon));
	}

	private void activateMenu(View selectedItemView) {
		selectedItemView.setBackgroundColor(getContext().getResources()
				.getColor(R.color.final_color_1));
		ImageView icon = (ImageView) selectedItemView
				.findViewById(R.id.tag_menu_icon);
		Tools.applyColor(icon,
				getContext().getResources().getColor(R.color.theme_ui_color));
	}

	private void deActivateMenu2(View selectedItemView) {
		selectedItemView.setBackgroundColor(getContext().getResources()
				.getColor(R.color.filter_background));
		ImageView icon = (ImageView) selectedItemView
				.findViewById(R.id.tag_menu_icon2);
		Tools.applyColor(icon,
				getContext().getResources().getColor(R.color.filter_icon));
	}

	private void activateMenu2(View selectedItemView) {
		selectedItemView.setBackgroundColor(getContext().getResources()
				.getColor(R.color.final_color_1));
		ImageView icon = (ImageView) selectedItemView
				.findViewById(R.id.tag_menu_icon2);
		Tools.applyColor(icon,
				getContext().getResources().getColor(R.color.theme_ui_color));
	}

	/**
	 * The map is kept by reference, so later changes to it appear the next time the list opens;
	 * both labels are refreshed.
	 */
	public void initSelect1(String selectedItemDefaultText,
			LinkedHashMap<String, String> selectedItemList) {
		this.selectedItemDefaultText = selectedItemDefaultText;
		this.selectedItemList = selectedItemList;
		updateSelectedItemSelected();
	}

	public void initSelect2(String selectedItem2DefaultText,
			LinkedHashMap<String, String> selectedItem2List) {
		this.selectedItem2DefaultText = selectedItem2DefaultText;
		this.selectedItem2List = selectedItem2List;
		updateSelectedItem2Selected();
	}

	/**
	 * Refreshes both header labels, showing a selected key's value from its map or else the
	 * default text. A non-null second key therefore requires the map from initSelect2.
	 */
	private void updateSelectedItemSelected() {
		if (selectedItemSelectedId != null) {
			selectedItemTextView.setText(selectedItemList
					.get(selectedItemSelectedId));
		} else {
			selectedItemTextView.setText(selectedItemDefaultText);
		}

		if (selectedItem2SelectedId != null) {
			selectedItem2TextView.setText(selectedItem2List
					.get(selectedItem2SelectedId));
		} else {
			selectedItem2TextView.setText(selectedItem2DefaultText);
		}
	}

	private void updateSelectedItem2Selected() {
		if (selectedItem2SelectedId != null) {
			selectedItem2TextView.setText(selectedItem2List
					.get(selectedItem2SelectedId));
		} else {
			selectedItem2TextView.setText(selectedItem2DefaultText);
		}
	}

	/**
	 * Sets the selection without notifying the listener; the label shows the value stored under
	 * this id in the first map.
	 */
	public void select1(String id) {
		selectedItemSelectedId = id;
		updateSelectedItemSelected();
	}

	/**
	 * Refreshes both labels through updateSelectedItemSelected.
	 */
	public void select2(String id) {
		selectedItem2SelectedId = id;
		updateSelectedItemSelected();
	}

	public void setSelectOnItemSelected(OnItemSelected onItemSelected) {
		this.onItemSelected = onItemSelected;
	}

	public void disableSecondSelect() {
		selectedItem2View.setVisibility(View.GONE);
	}

	/**
	 * Lists a default row followed by the caller's entries in insertion order, and marks the
	 * current selection.
	 */
	public class HashMapAdapter extends BaseAdapter {
		public static final String DEFAULT = "HashMapAdapter.default_value";
		private LinkedHashMap<String, String> mData = new LinkedHashMap<String, String>();
		private String[] mKeys;
		private final String selectedItemDefaultText;
		private final String selectedId;

		public HashMapAdapter(String selectedItemDefaultText,
				LinkedHashMap<String, String> data, String selectedId) {
			// The default row goes in first, so it is always position 0; a data entry keyed
			// DEFAULT would replace its text but keep that position. Example: data {a=Apple,
			// b=Banana} gives the keys [DEFAULT, a, b].
			LinkedHashMap<String,String> list = new LinkedHashMap<String, String>();
			list.put(DEFAULT, selectedItemDefaultText);
			for (Map.Entry<String, String> item: data
					.entrySet()) {
				list.put(item.getKey(), item.getValue());
			}
			mData = list;
			// Snapshot of the keys in map order, so positions in getKey, getItem and getView line
			// up.
			mKeys = mData.keySet().toArray(new String[data.size()]);
			this.selectedItemDefaultText = selectedItemDefaultText;
			this.selectedId = selectedId;
		}

		@Override
		public int getCount() {

			return mData.size();
		}

		@Override
		public Object getItem(int position) {

			return mData.get(mKeys[position]);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		public String getKey(int pos) {
			return mKeys[pos];
		}

		// create a new View for each item referenced by the Adapter
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			String key = mKeys[pos];
			String value = getItem(pos).toString();
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.ui_list_selectable_item, null);
			TextView text = (TextView) view.findViewById(R.id.itemText);
			ImageView icon = (ImageView) view.findViewById(R.id.filter_item_icon);

			text.setText(value);
			// The check icon marks row 0 when nothing is selected, or else the row whose key
			// matches; with selectedId "b" in the example above, only position 2 shows it.
			// INVISIBLE keeps the icon's space, so the text stays aligned.
			if ((pos == 0 && (selectedId==null)) || (selectedId!= null && selectedId.equals(key))) {
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}
}
