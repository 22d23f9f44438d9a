package com.torberel.news360app.model.entity.profile;

import android.os.Parcel;

import com.torberel.news360app.model.entity.Entity;

/**
 * Base of the profile kept in sync with the server.
 */
public abstract class ProfileEntity extends Entity {

    private static final long serialVersionUID = -4958163375212934012L;

    public ProfileEntity() {
    }

    protected ProfileEntity(Parcel in) {
        super(in);
    }
}
