/*
 * Splits a ViewGroup's children, starting at child index fromRow, into rows, where consecutive
 * children with the same top coordinate form one row, kept in child order.
 */
package com.torberel.news360app.tools;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewGroupUtils {

    public static View[][] getVisibleRows(int fromRow, ViewGroup viewGroup) {
        int currentTop = Integer.MIN_VALUE;

        List<View[]> result = new ArrayList<View[]>();
        List<View> currentRow = new ArrayList<View>();

        for (int i = fromRow; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            int childTop = child.getTop();

            // A change in top closes the current row, and MIN_VALUE marks that no child has been
            // seen yet. Example: tops 0, 0, 40 give rows [a, b] and [c].
            if (currentTop != Integer.MIN_VALUE && childTop != currentTop) {
                result.add(currentRow.toArray(new View[currentRow.size()]));
                currentRow.clear();
            }

            currentRow.add(child);
            currentTop = childTop;
        }

        if (currentRow.size() > 0) {
            result.add(currentRow.toArray(new View[currentRow.size()]));
            currentRow.clear();
        }

        return result.toArray(new View[result.size()][]);
    }
}
