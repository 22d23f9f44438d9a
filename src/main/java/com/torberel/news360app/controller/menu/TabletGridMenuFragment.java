/*
 * Adapts the grid menu to tablets. It inflates the tablet layout into the view fields shared with
 * GridMenuFragment and sizes cells from the index and page size alone.
 */
package com.torberel.news360app.controller.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.model.layoutbuilder.CollectionLayoutBuilder;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.view.collection.DottedCollectionView;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.snackbar.Snackbar;

/**
 * Controller class for configuring grid menu fragment in tablet's layout
 */

public class TabletGridMenuFragment extends GridMenuFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the phone layout, this inflates with the container as parent.
        View view = inflater.inflate(R.layout.tablet_fragment_menu, container, false);
        // Every id must exist in tablet_fragment_menu; a missing id leaves its field null, and a
        // view of the wrong type throws ClassCastException at its cast.
        root = view.findViewById(R.id.menu_root);
        categoriesGrid = (DottedCollectionView) view.findViewById(R.id.categories_grid);
        dragContainer = view.findViewById(R.id.drag_container);
        closeMenuHint = (HintView) view.findViewById(R.id.swipe_up_hint);

        serverErrorView = (ServerErrorView) view.findViewById(R.id.server_error);
        connectionErrorView = (ConnectionErrorView) view.findViewById(R.id.connection_error);
        snackbar = (Snackbar) view.findViewById(R.id.snackbar);
        return view;
    }

    @Override
    public Size getCellSize(CollectionLayoutBuilder builder, int index, Size pageSize) {
        // The builder argument is not used; this delegates to the inherited overload that takes
        // only the index and page size.
        return getCellSize(index, pageSize);
    }
}
