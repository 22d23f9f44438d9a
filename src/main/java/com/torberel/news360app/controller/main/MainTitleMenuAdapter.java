package com.torberel.news360app.controller.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.tools.UIUtils;

/**
 * A RecyclerView adapter for the title drop-down menu that leaves titles, selection state and
 * click handling to subclasses. onCreateViewHolder inflates the layout for the view type, wraps it
 * in a MenuViewHolder and passes it to a creation hook. onBindViewHolder sets the title, uses the
 * accent color for the selected row, adds extra bottom padding to the last row, and runs the
 * subclass click and then the optional Listener after a tap.
 */
public abstract class MainTitleMenuAdapter extends RecyclerView.Adapter {

    public interface Listener {

        /**
         * This runs after the subclass has handled the item click, for example to close the menu.
         */
        void onAfterClick();
    }

    protected Context context;

    /**
     * The listener is optional; clicks still reach onItemClick when it is null.
     */
    private com.torberel.news360app.controller.main.MainTitleMenuAdapter.Listener listener;

    public MainTitleMenuAdapter(final Context context) {
        this.context = context;
    }

    private Context getContext() {
        return context;
    }

    public void setListener(com.torberel.news360app.controller.main.MainTitleMenuAdapter.Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(getLayoutRes(viewType), viewGroup, false);

        com.torberel.news360app.controller.main.MainTitleMenuAdapter.MenuViewHolder viewHolder = new com.torberel.news360app.controller.main.MainTitleMenuAdapter.MenuViewHolder(view, viewType);

        onViewHolderCreated(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        com.torberel.news360app.controller.main.MainTitleMenuAdapter.MenuViewHolder holder = (com.torberel.news360app.controller.main.MainTitleMenuAdapter.MenuViewHolder) viewHolder;
        holder.title.setText(getTitle(position));

        // A selected row always uses the accent color, whatever getTextColor returns for that
        // position.
        int textColor = isSelected(position) ? ContextCompat.getColor(getContext(), R.color.accent_color) : getTextColor(position);

        holder.title.setTextColor(textColor);

        setAdditionalPaddings(holder, position);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
                if (listener != null) {
                    listener.onAfterClick();
                }
            }
        });
    }

    /**
     * Subclasses can override this to color individual rows; by default every row uses the popup
     * menu text color of the main scheme.
     */
    public int getTextColor(int position) {
        return getMainColorScheme().getPopupMenuTextColor();
    }

    protected abstract String getTitle(int position);

    protected abstract boolean isSelected(int position);

    protected abstract void onItemClick(int position);

    /**
     * Every row gets an explicit bottom padding, so a recycled holder that was last does not keep
     * the extra space. For example, with 5 items only position 4 gets 11dp converted to pixels,
     * and positions 0 to 3 get 0.
     */
    private void setAdditionalPaddings(com.torberel.news360app.controller.main.MainTitleMenuAdapter.MenuViewHolder holder, int position) {
        int bottomPadding = 0;
        if (position == getItemCount() - 1) {
            bottomPadding = (int) UIUtils.convertDipToPixels(11);
        }

        View content = holder.getContent();
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), bottomPadding);
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getContext());
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    /**
     * Subclasses can return different layouts per view type, and each layout needs a title view
     * for binding.
     */
    protected int getLayoutRes(int viewType) {
        return R.layout.main_title_menu_item;
    }

    /**
     * This is an empty hook that runs once per new holder, before any binding.
     */
    protected void onViewHolderCreated(MenuViewHolder holder) {
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public View content;
        /**
         * The view type is stored so that the onViewHolderCreated hook can tell layouts apart.
         */
        public int viewType;

        public MenuViewHolder(View itemView, int viewType) {
            super(itemView);

            this.viewType = viewType;

            content = itemView.findViewById(R.id.content);
            title = itemView.findViewById(R.id.title);
        }

        public View getContent() {
            // Layouts without an R.id.content view fall back to the title, so padding is applied
            // to the title instead.
            return content == null ? title : content;
        }
    }
}
