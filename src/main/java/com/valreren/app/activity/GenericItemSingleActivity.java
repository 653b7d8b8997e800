package com.valreren.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.GenericItemDetailFragment;
import com.valreren.app.model.GenericItem;

/**
 * Muestra directamente un GenericItem de un menu
 * 
 */
public class GenericItemSingleActivity extends ValrerenDrawerActivity {

	GenericItem genericItem;
	/**
	 * Se obtiene el id de la seccion y se extrae el genericItemId, con este se
	 * lo busca en la DB. Si existe se crea el fragmento que contendra al
	 * GenericItem y alli se presenta.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The item id comes from the section's generic item data; if the database has no such item
		// the screen stays empty and untitled.
		genericItem = (GenericItem)valrerenContext.getDatabaseManager().getGenericItemRepository()
				.findOneById(getSection().getGenericItemData().id);
		
		if (genericItem!= null){
			//Informacion titulo
			setTitle(genericItem.title);
			
			FragmentManager fm = getSupportFragmentManager();
			Fragment oldDetailFragment = fm.findFragmentById(R.id.content);

			FragmentTransaction ft = fm.beginTransaction();
			GenericItemDetailFragment detailFragment = new GenericItemDetailFragment();
			Bundle args = new Bundle();
			args.putString("id", genericItem.id);
			// Tags are never shown for a single item opened straight from the menu.
			args.putBoolean("show_tags", false);
			// Forwards the drawer flag from the launching intent, defaulting to false when absent.
			args.putBoolean("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", getIntent().getBooleanExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER",false));
			detailFragment.setArguments(args);
			// Add when the content container is empty, otherwise replace, so only one detail
			// fragment is ever attached.
			if (oldDetailFragment == null) {
				ft.add(R.id.content, detailFragment);
			} else {
				ft.replace(R.id.content, detailFragment);
			}
	
			ft.commit();
		}	
	}
	
	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_basic_drawer;
	}
	
	@Override
	public void onTaskFinished(Integer action, Object object, ApiException e) {
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}
	
}
