/*
 * Base for list adapters that hold a list of items, sort it through an overridable comparison hook
 * and answer the standard adapter queries from it. setItems stores the given list as both items
 * and allitems and then sorts it in place, so getCount and getItem see the sorted order and the
 * caller's list is reordered too.
 */
package com.valreren.app.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.valreren.app.application.ValrerenContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter{

	protected Context context;
	protected ValrerenContext valrerenContext;
	/**
	 * Raw list read by getCount and getItem; after setItems it is the same object as allitems.
	 */
	protected List items;
	protected List searchitems;
	protected List allitems;
	
	public BaseListAdapter(Context context){
		this.valrerenContext = ValrerenContext.getInstance();
		this.context = context;
		this.items = new ArrayList();
		this.searchitems = new ArrayList();
		this.allitems = new ArrayList();
	}
	
	public void setItems(List<?> items){
		// A null argument is replaced by fresh empty lists, so getCount returns 0 rather than
		// throwing.
		if(items==null){
			this.items = new ArrayList();
			this.allitems = new ArrayList();
		}else{
			this.items = items;
			this.allitems = items;
		}
		// Sorting runs on every setItems call, so subclasses get ordered data without calling sort
		// themselves.
		this.sort();
	}
	
	public void sort(){
		Collections.sort(items, new Comparator<Object>() {

			@Override
			public int compare(Object arg0, Object arg1) {
				int result = 0;
				result = executeCompare(arg0, arg1);
				return result;
			}
			
		});
	}
	
	/**
	 * Returns 0 for every pair, and Collections.sort is stable, so the order stays as given until
	 * a subclass overrides this.
	 */
	protected int executeCompare(Object o1, Object o2){
		return 0;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so an item's id changes whenever the list is reordered.
		return arg0;
	}
}
