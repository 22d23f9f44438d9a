package com.torberel.news360app.view.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

/**
 * The text field of News360SearchView. It reports the Back key pressed while the keyboard is up,
 * which the keyboard would otherwise take for itself, so the search view can close.
 */
public class SearchAutoComplete extends AutoCompleteTextView {

    public interface OnKeyBoardBackPressedListener {
        void onKeyBoardBackPressed();
    }

    private OnKeyBoardBackPressedListener onKeyBoardBackPressedListener;

    public SearchAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardBackPressedListener(OnKeyBoardBackPressedListener listener) {
        this.onKeyBoardBackPressedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reported once per press, on release; the keyboard still hides as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onKeyBoardBackPressedListener != null) {
            onKeyBoardBackPressedListener.onKeyBoardBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
