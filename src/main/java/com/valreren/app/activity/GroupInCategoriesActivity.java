/*
 * Lists the categories of the current section, headed by an extra "all categories" entry, and
 * opens the section's own activity for the tapped category. A click passes the section type and id
 * plus the category id, turns the drawer off in the new activity, and clears the tag manager's
 * tags and days first. The inner adapter draws each category's title and colour strip.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Category;
import com.valreren.app.model.Section;
import com.valreren.app.repository.CategoryRepository;

import java.util.ArrayList;

public class GroupInCategoriesActivity extends ValrerenDrawerActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		final Section section = getSection();
		setTitle(section.name);
		
		CategoryRepository categoryRepository = valrerenContext.getDatabaseManager().getCategoryRepository();
		// The repository result must really be an ArrayList for this cast and the add(0, ...) that
		// follows.
		ArrayList<Category> categories = (ArrayList<Category>)categoryRepository.getCategoriesBySection(valrerenContext.getCurrentAppEvent(), section);
		// The synthetic first entry shifts every real category down by one. Position 0 is "all",
		// and position n is the repository's element n-1.
		categories.add(0,
				new Category() {
					{
						// An instance initializer in an anonymous subclass sets only the title, so
						// the entry's other fields keep their Category defaults.
						title = GroupInCategoriesActivity.this
								.getString(R.string.all_categories);
					}
				});
		
		ListView listView = (ListView)findViewById(R.id.list);
		CategoryListAdapter adapter = new CategoryListAdapter(this);
		adapter.setItems(categories);
		listView.setAdapter(adapter);
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The target activity class is chosen by the section's type, so the same screen
				// serves any section kind.
				Class clazz = section.getActivityByType();
				Intent sectionActivity = new Intent(GroupInCategoriesActivity.this, clazz);
				sectionActivity.putExtra("section_type", section.type);
				sectionActivity.putExtra("section_id", section.id);
				sectionActivity.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
				// For position 0 this sends the synthetic entry's id, which is never assigned
				// here.
				sectionActivity.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", ((Category)parent.getAdapter().getItem(position)).id);
				valrerenContext.getTagManager().cleanTags();
				valrerenContext.getTagManager().cleanDays();
				startActivity(sectionActivity);
			}
		
		});
		
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_group_in_categories;
	}
	
	/**
	 * Binds Category rows using a view holder so that recycled rows skip findViewById.
	 */
	private class CategoryListAdapter extends BaseListAdapter {
		
		LayoutInflater inflater;
		//Se crea este holder para optimizar el speed del ListView
		private class Holder {
			public TextView titleTextView;
			public View color;
		}

		public CategoryListAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// convertView == null: la celda se crea por primera vez y se
			// carga desde el layout; si no, se reutiliza una celda reciclada
			// con su holder
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.list_item_category, parent,
						false);

				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.title);
				holder.color = convertView.findViewById(R.id.color);

				convertView.setTag(holder);
			} else {				
				holder = (Holder) convertView.getTag();
			}
			
			// Ya sea reutilizando o instanciando nuevo, ahora
			// nuestro holder esta ligado a la celda y solo falta cargar los
			// datos
			Category category = (Category) this.getItem(position);
			
			holder.titleTextView.setText(category.title);
			
			//Setea el color de fondo
			if(category.color != null && !category.color.equals("")){
				holder.color.setBackgroundColor(Color.parseColor(category.color));
			}
			else{
				// Resetting to transparent is needed because a recycled row would otherwise keep
				// the previous category's colour.
				holder.color.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}

	}

}
