package com.torberel.news360app.tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Deep copies through a Parcel, and arrays of Parcelables or Integers written to and read from a
 * Parcel. A null list is written as an empty one.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    /**
     * A new object built by the class's CREATOR from what writeToParcel wrote; null stays null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T copy(T source) {
        if (source == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(source, 0);
            parcel.setDataPosition(0);
            return (T) parcel.readParcelable(source.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    public static <T extends Parcelable> List<T> copyList(List<T> source, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (source != null) {
            for (T item : source) {
                result.add(type.cast(copy(item)));
            }
        }
        return result;
    }

    public static void writeParcelableArray(List<? extends Parcelable> list, Parcel dest, int flags) {
        Parcelable[] array = list != null ? list.toArray(new Parcelable[0]) : new Parcelable[0];
        dest.writeParcelableArray(array, flags);
    }

    public static <T extends Parcelable> T[] readParcelableArray(Parcel in, Class<T> type) {
        return readParcelableArray(in.readParcelableArray(type.getClassLoader()), type);
    }

    /**
     * Casts each element to the given type; null gives an empty array.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T[] readParcelableArray(Parcelable[] parcelables, Class<T> type) {
        int length = parcelables != null ? parcelables.length : 0;
        T[] result = (T[]) Array.newInstance(type, length);
        for (int i = 0; i < length; i++) {
            result[i] = type.cast(parcelables[i]);
        }
        return result;
    }

    public static void writeIntegerArray(List<Integer> list, Parcel dest) {
        int size = list != null ? list.size() : 0;
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            dest.writeInt(list.get(i));
        }
    }

    public static Integer[] readIntegerArray(Parcel in) {
        Integer[] result = new Integer[in.readInt()];
        for (int i = 0; i < result.length; i++) {
            result[i] = in.readInt();
        }
        return result;
    }
}
