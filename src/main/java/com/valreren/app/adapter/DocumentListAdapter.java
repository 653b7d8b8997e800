/*
 * Binds Document items to rows that show the document name beside a fixed page icon tinted in the
 * theme colour, with the subtitle always hidden. When the adapter has no category id,
 * Tools.applyColorCategory colours each row's strip from its document. With a category id, the
 * strip is left as inflated.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Document;
import com.valreren.app.utils.Tools;

public class DocumentListAdapter extends BaseListAdapter {

    private String categoryId;

    /**
     * categoryId is fixed for the adapter's lifetime, so every row follows the same colour-strip
     * rule.
     */
    public DocumentListAdapter(Context context, String categoryId) {
        super(context);
        this.categoryId = categoryId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            // The context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.part_detail_list_item_type_1, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.subTitle = (TextView) rowView.findViewById(R.id.subtitle);
            viewHolder.photo = (ImageView) rowView.findViewById(R.id.image);
            viewHolder.color = (View) rowView.findViewById(R.id.color);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Document document = (Document) getItem(position);
        viewHolder.title.setText(document.name);

        // The icon and its tint are set again on every bind, so recycled rows look the same as new
        // ones.
        viewHolder.photo.setImageResource(R.drawable.page_html);

        Tools.applyColor(viewHolder.photo,
                context.getResources().getColor(R.color.theme_ui_color));

        viewHolder.subTitle.setVisibility(View.GONE);
        if(categoryId == null) Tools.applyColorCategory(viewHolder.color, document);

        return rowView;
    }

    static class ViewHolder {
        TextView title;
        TextView subTitle;
        ImageView photo;
        public View color;
    }
}
