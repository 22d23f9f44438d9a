/*
 * Adapts a list of share providers to rows that show each provider's icon and label. Rows are
 * recycled: the font and dialog text color come from the font manager and color scheme and are set
 * only when a row is first inflated, while the icon and label are set on every call.
 */
package com.torberel.news360app.model.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;

import java.util.List;

public class CustomShareAdapter extends BaseAdapter {

    private final Context context;
    private final List<ShareProvider> activities;


    public CustomShareAdapter(Context context, List<ShareProvider> activities) {
        this.context = context;
        this.activities = activities;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the list size return null instead of reaching the list.
        if ( position < getCount()) {
            return activities.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row is styled; a recycled convertView keeps the typeface and
        // color set when it was created.
        if ( convertView == null ) {
            convertView = View.inflate(context, R.layout.share_dialog_row, null);
            initUI(convertView);
        }

        ShareProvider shareProvider  = activities.get(position);
        ImageView shareIcon = (ImageView)convertView.findViewById(R.id.img_share);
        TextView shareTitle = (TextView)convertView.findViewById(R.id.txt_share);

        shareIcon.setImageDrawable(shareProvider.getIcon());
        shareTitle.setText(shareProvider.getLabel());
        return convertView;
    }


    /**
     * Finds the title by the txt_share id, so the row layout must contain that view.
     */
    private void initUI(View view){

        TextView textView = (TextView)view.findViewById(R.id.txt_share);
        textView.setTypeface(FontsManager.getInstance(view.getContext()).getDefaultTypeface(FontsManager.FontStyle.Regular));
        textView.setTextColor(getMainColorScheme().getDialogTextColor());
    }

    private MainColorScheme getMainColorScheme(){
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getMainColorScheme();
    }

}
