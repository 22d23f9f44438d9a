/*
 * Represents a team with its id, name, image and league, parcelled in that order after the
 * superclass data and read back by the parcel constructor in the same order. Identity rests on the
 * id alone: equals and hashCode ignore the name, image and league. Two instances built from
 * different responses with the same id therefore count as one team in sets, maps and list lookups.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.profile.theme.Theme;

/**
 * A soccer team and the league it plays in. Teams are equal when their ids are, so a match's
 * teams are found in standings.
 */
public class SoccerTeam extends SoccerEntity {

    private static final long serialVersionUID = 2806413389367713931L;

    private String id;
    private String name;
    private Image image;
    private SoccerLeague league;

    public SoccerTeam() {
    }

    protected SoccerTeam(Parcel source) {
        super(source);
        id = source.readString();
        name = source.readString();
        image = source.readParcelable(Image.class.getClassLoader());
        league = source.readParcelable(SoccerLeague.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public SoccerLeague getLeague() {
        return league;
    }

    public void setLeague(SoccerLeague league) {
        this.league = league;
    }

    /**
     * The team's feed theme: the connected theme.
     */
    public Theme getTheme() {
        return getConnectedTheme();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(image, flags);
        // The league is nested as a full parcelable, so each team read from a parcel carries its
        // own league object.
        dest.writeParcelable(league, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Example: two teams with id "10" but different names are equal. A team with a null id
        // equals only itself, never another team whose id is null.
        return o instanceof SoccerTeam && id != null && id.equals(((SoccerTeam) o).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and every team with a null id hashes to
        // 0.
        return id != null ? id.hashCode() : 0;
    }

    public static final Parcelable.Creator<SoccerTeam> CREATOR = new Parcelable.Creator<SoccerTeam>() {
        @Override
        public SoccerTeam createFromParcel(Parcel source) {
            return new SoccerTeam(source);
        }

        @Override
        public SoccerTeam[] newArray(int size) {
            return new SoccerTeam[size];
        }
    };
}
