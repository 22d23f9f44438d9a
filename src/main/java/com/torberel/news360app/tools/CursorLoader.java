/*
 * Turns the rows of an Android Cursor into a list of objects. load moves to the offset, calls
 * beforeStartRead once, then calls readCursor for each row and skips null results, stopping at
 * maxCount items, on cancel or at the last row. The cursor is closed and dropped after the first
 * load, so a later load on the same instance returns an empty list.
 */
package com.torberel.news360app.tools;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public abstract class CursorLoader<E> {
    private Cursor cursor;
    /**
     * Checked after each row, so setting it stops the loop once the current row is done.
     */
    protected boolean canceled;

    public CursorLoader(Cursor cursor) {
        this.cursor = cursor;
    }

    public List<E> load() {
        return load(0, null);
    }

    /**
     * Asks for one item and returns null when the cursor is null, empty or yields only null items.
     */
    public E loadFirst() {
        List<E> items = load(0, 1);
        return items.isEmpty() ? null : items.get(0);
    }

    protected List<E> createList() {
        return new ArrayList<E>();
    }

    /**
     * The offset is a zero-based row position, and an out-of-range offset gives an empty list. A
     * maxCount of zero or less throws before anything is read.
     */
    public List<E> load(int offset, Integer maxCount) {
        if (maxCount != null && maxCount <= 0) {
            throw new RuntimeException("Maxcount is incorrect. Expected null or >0");
        }
        List<E> list = createList();
        if (cursor != null) {
            try {
                boolean moved = cursor.moveToPosition(offset);
                if (moved) {
                    beforeStartRead(cursor);
                    do {
                        E item = readCursor(cursor);
                        if (item != null) {
                            addItem(list, item);

                            // Only non-null items count toward maxCount, so with maxCount 2 a null
                            // row is skipped and reading goes on.
                            if (maxCount != null && list.size() >= maxCount) {
                                break;
                            }
                        }
                    } while (!canceled && cursor.moveToNext());
                }
            } finally {
                // The cursor is closed in finally even if readCursor throws, and is nulled so it
                // cannot be read again.
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    protected void addItem(List<E> list, E item) {
        list.add(item);
    }

    protected void beforeStartRead(Cursor cursor) {
    }

    protected abstract E readCursor(Cursor cursor);
}
