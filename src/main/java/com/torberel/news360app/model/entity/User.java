/*
 * Holds a user's name, full name, email and avatar images, and carries them through an Android
 * Parcel. The Parcel constructor reads the fields in the order writeToParcel writes them after the
 * Entity part: name, full name, email, then the avatar list, so both methods must change together.
 * The avatar list starts empty and setAvatars replaces null with an empty list, which lets
 * getAvatar call isEmpty without a null check.
 */
package com.torberel.news360app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.image.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user (or the inviter) as the profile describes it.
 */
public class User extends Entity {

    private static final long serialVersionUID = 1942520712254337092L;

    private String name;
    private String fullName;
    private String email;
    private List<Image> avatars = new ArrayList<>();

    public User() {
    }

    protected User(Parcel source) {
        super(source);
        name = source.readString();
        fullName = source.readString();
        email = source.readString();
        // readTypedList fills the empty list the field already holds, rebuilding each avatar
        // through Image.CREATOR.
        source.readTypedList(avatars, Image.CREATOR);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAvatars(List<Image> avatars) {
        // Stores the given list itself rather than a copy, so later changes the caller makes to it
        // show up in getAvatar.
        this.avatars = avatars != null ? avatars : new ArrayList<Image>();
    }

    /**
     * The first avatar image, or null when the user has none.
     */
    public Image getAvatar() {
        return avatars.isEmpty() ? null : avatars.get(0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(fullName);
        dest.writeString(email);
        // Pairs with the readTypedList call in the Parcel constructor, which rebuilds each entry
        // through Image.CREATOR.
        dest.writeTypedList(avatars);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
