/*
 * Lists surveys by name, each with a bullet tinted by whether the survey has already been sent,
 * reusing a message-thread row layout.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Survey;
import com.valreren.app.utils.Tools;

public class SurveyListAdapter extends BaseListAdapter {

	static class ViewHolder {

		TextView title;
		TextView subtitle;
		ImageView status;

	}

	public SurveyListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		Survey survey = (Survey) getItem(position);

		View rowView = convertView;
		ViewHolder viewHolder;

		if (rowView == null) {
			rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.part_message_thread_list_item, null);

			viewHolder = new ViewHolder();
			// The layout's createdBy view holds the survey name, and the lastmessage view serves
			// as the subtitle, which getView always hides.
			viewHolder.title = (TextView) rowView.findViewById(R.id.createdBy);
			viewHolder.subtitle = (TextView) rowView.findViewById(R.id.lastmessage);
			viewHolder.status = (ImageView) rowView.findViewById(R.id.status);

			// The date view is hidden once, at inflation; nothing shows it again, so recycled rows
			// keep it hidden.
			rowView.findViewById(R.id.lastMessageDate).setVisibility(View.GONE);

			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		viewHolder.title.setText(survey.name);
		viewHolder.subtitle.setVisibility(View.GONE);

		// Both branches set the same bullet icon and differ only in tint: color_read once the
		// survey has been sent, color_unread otherwise.
		if (valrerenContext.getSurveyManager().surveyHasSent(survey)) {
			viewHolder.status.setImageResource(R.drawable.ic_bullet_icon);
			Tools.applyColor(viewHolder.status, context.getResources().getColor(R.color.color_read));
		} else {
			viewHolder.status.setImageResource(R.drawable.ic_bullet_icon);
			Tools.applyColor(viewHolder.status, context.getResources().getColor(R.color.color_unread));
		}

		return rowView;
	}

}
