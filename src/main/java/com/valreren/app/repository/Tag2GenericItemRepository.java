/*
 * Binds the shared tag-link queries to generic items through tag2genericitem, genericitem and
 * generic_item_id. It also narrows the event's generic-item tags to those a section also carries.
 */
package com.valreren.app.repository;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Section;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.Tag2GenericItem;

import java.util.ArrayList;
import java.util.List;

public class Tag2GenericItemRepository extends Tag2EntityBaseRepository {
	
	public Tag2GenericItemRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2GenericItem.class);
	}

	@Override
	protected String getTableEntityName() {
		return "tag2genericitem";
	}

	@Override
	protected String getTableName() {
		return "genericitem";
	}

	@Override
	protected String getFieldName() {
		return "generic_item_id";
	}
	
	/**
	 * Returns null when no generic item of the event has tags. When the section has no tags, every
	 * item tag is returned as a Tag2. Otherwise only tags present in both lists survive, each
	 * added once as the section's own entry: item tags A, B, C and section tags B, D give [B].
	 */
	public List<?> findAllTag2(Section section, String appevent_id) {
		ArrayList<Tag2> tagsSection = super.findAllTag2(appevent_id);
		if(tagsSection == null) return null;
		
		ArrayList<TagMenuAdapter.TagMenuAdapterInterface> sectiontags = (ValrerenContext.getInstance()).getDatabaseManager().getTag2SectionRepository().getTags(appevent_id, section.id);
		ArrayList<Object> itemTagList = new ArrayList<Object>();
		
		for(Tag2 tag : tagsSection) {
			if(sectiontags == null) {
				itemTagList.add(tag);
			}
			else {
				for(TagMenuAdapter.TagMenuAdapterInterface tam : sectiontags) {
					if(tam.getId().equals(tag.getId())) {
						if(!itemTagList.contains(tam)) 
							itemTagList.add(tam);
					}
				}
			}
		}
		return itemTagList;
	}
}
