/*
 * Holds a user's profile (user, home themes, edition, digest settings, networks, push groups,
 * muted themes, location, invitation and premium) and records each local change as a queued
 * ProfileUpdate made of a target, an action and params. Most mutating methods change local state
 * first, then call update(), which appends to the queue under a lock on this object and notifies
 * the UserUpdateListener; some also raise one of five updated flags. completeUpdates and
 * errorUpdates move SENT entries to COMPLETE, which are then dropped, or to ERROR, which stay
 * queued. merge picks between this profile and a newer one depending on whether the queue is
 * empty, and refreshed clears the flags. Parcel reading and writing must keep the same field
 * order.
 */
package com.torberel.news360app.model.entity.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.Location;
import com.torberel.news360app.model.entity.Network;
import com.torberel.news360app.model.entity.Premium;
import com.torberel.news360app.model.entity.PushGroup;
import com.torberel.news360app.model.entity.User;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerSport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Profile extends ProfileEntity {
    private static final long serialVersionUID = 599624810127409835L;
    /**
     * Rebuilds a profile through the Parcel constructor, so that constructor's read order must
     * stay aligned with writeToParcel.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {

        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }

    };

    /**
     * Called by update() after every queued change, so a listener can react, for example by
     * sending the queue.
     */
    public interface UserUpdateListener {
        void onUserUpdated();
    }

    public enum Digest {
        NEVER,
        DAILY,
        WEEKLY;

        /**
         * Inverse of the ordinal written in writeToParcel: 0, 1 and 2 map to NEVER, DAILY and
         * WEEKLY in declaration order. Any other index returns null, so reordering or adding
         * constants needs a matching change here.
         */
        public static Digest digestFromIndex(int index) {
            switch (index) {
                case 0:
                    return NEVER;
                case 1:
                    return DAILY;
                case 2:
                    return WEEKLY;
            }

            return null;
        }
    }

    /**
     * Five flags, each set by its userUpdated* method after a local change and all cleared
     * together by refreshed(). merge copies them onto an incoming profile.
     */
    private boolean updatedThemes;
    private boolean updatedEdition;
    private boolean updatedInviter;
    private boolean updatedLocation;
    private boolean updatedPremium;

    private int version;
    private User user;
    private String digestEmail;
    private Home home;
    private Edition edition;
    private List<Network> networks;
    private List<PushGroup> pushes;
    private List<Theme> muted;
    private Location location;
    private Digest digest;
    private boolean intro;
    private String invitationToken;
    private User inviter;
    private Premium premium;

    /**
     * Transient, and writeToParcel does not write it, so a profile restored from a parcel or a
     * stream has no listener until one is set again.
     */
    private transient UserUpdateListener userUpdateListener;

    /**
     * Queue of pending changes in insertion order. Most reads and writes of it happen inside
     * synchronized(this).
     */
    private List<ProfileUpdate> updates = new ArrayList<>();

    public Profile() {
    }

    /**
     * Reads the superclass part first, then each field in exactly the order writeToParcel writes
     * it. Booleans travel as ints where 1 means true and any other value false.
     */
    protected Profile(Parcel in) {
        super(in);
        updatedThemes = in.readInt() == 1;
        updatedEdition = in.readInt() == 1;
        updatedInviter = in.readInt() == 1;
        updatedLocation = in.readInt() == 1;
        updatedPremium = in.readInt() == 1;

        version = in.readInt();
        user = in.readParcelable(User.class.getClassLoader());
        home = in.readParcelable(Home.class.getClassLoader());
        edition = in.readParcelable(Edition.class.getClassLoader());
        // The digest travels as its ordinal and is mapped back here, so an unknown index leaves
        // digest null.
        digest = Digest.digestFromIndex(in.readInt());
        digestEmail = in.readString();

        muted = Arrays.asList((Theme[]) in.readParcelableArray(Theme.class.getClassLoader()));
        networks = Arrays.asList((Network[]) in.readParcelableArray(Network.class.getClassLoader()));
        pushes = Arrays.asList((PushGroup[]) in.readParcelableArray(PushGroup.class.getClassLoader()));
        location = in.readParcelable(Location.class.getClassLoader());

        updates = Arrays.asList((ProfileUpdate[]) in.readParcelableArray(ProfileUpdate.class.getClassLoader()));

        intro = in.readInt() == 1;
        invitationToken = in.readString();
        inviter = in.readParcelable(User.class.getClassLoader());
        premium = in.readParcelable(Premium.class.getClassLoader());
    }

    public boolean isUpdatedThemes() {
        return updatedThemes;
    }

    public void setUpdatedThemes(boolean updated) {
        this.updatedThemes = updated;
    }

    public boolean isUpdatedEdition() {
        return updatedEdition;
    }

    public void setUpdatedEdition(boolean updatedEdition) {
        this.updatedEdition = updatedEdition;
    }

    public boolean isUpdatedInviter() {
        return updatedInviter;
    }

    public boolean isUpdatedLocation() {
        return updatedLocation;
    }

    public void setUpdatedInviter(boolean updatedInviter) {
        this.updatedInviter = updatedInviter;
    }

    public void setUpdatedLocation(boolean updatedLocation) {
        this.updatedLocation = updatedLocation;
    }

    public boolean isUpdatedPremium() {
        return updatedPremium;
    }

    public void setUpdatedPremium(boolean updatedPremium) {
        this.updatedPremium = updatedPremium;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getDigestEmail() {
        return digestEmail;
    }

    public void setDigestEmail(String digestEmail) {
        this.digestEmail = digestEmail;
    }

    public Home getHome() {
        return home;
    }

    /**
     * True as soon as one home theme is a soccer home as defined by isSoccerHome. Requires a
     * non-null home.
     */
    public boolean hasSoccerHome() {
        for(Theme theme : getHome().getThemes()) {
            if(isSoccerHome(theme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Themes without a soccer entity are skipped, and themes whose entity is a SoccerSport do not
     * count. So only a theme carrying some other soccer entity makes this true.
     */
    public boolean containsAnySoccerThemes() {
        for (Theme theme : getHome().getThemes()) {
            SoccerEntity soccerEntity = theme.getSoccerEntity();
            if (soccerEntity != null && !(soccerEntity instanceof SoccerSport)) {
                return true;
            }
        }
        return false;
    }

    /**
     * instanceof yields false for a null entity, so a theme with no soccer entity is never a
     * soccer home.
     */
    public boolean isSoccerHome(Theme theme) {
        return theme.getSoccerEntity() instanceof SoccerSport;
    }

    /**
     * Returns the first GeoCategory in home theme order, or null when none is present.
     */
    public GeoCategory getGeoCategory() {
        for(Theme theme : getHome().getThemes()) {
            if (theme instanceof GeoCategory) {
                return (GeoCategory) theme;
            }
        }

        return null;
    }

    public void setHome(Home home) {
        this.home = home;
    }

    public Edition getEdition() {
        return edition;
    }

    public void setEdition(Edition edition) {
        this.edition = edition;
    }

    public List<Theme> getMuted() {
        return muted;
    }

    public void setMuted(List<Theme> muted) {
        this.muted = muted;
    }

    public List<Network> getNetworks() {
        return networks;
    }

    public void setNetworks(List<Network> networks) {
        this.networks = networks;
    }

    public List<PushGroup> getPushes() {
        return pushes;
    }

    public void setPushes(List<PushGroup> pushes) {
        this.pushes = pushes;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    private List<ProfileUpdate> getUpdates() {
        return updates;
    }

    /**
     * Copies under the lock so callers can iterate a snapshot while update() or completeUpdates
     * change the live queue.
     */
    public List<ProfileUpdate> getUpdatesCopy() {
        synchronized (this) {
            return new ArrayList<>(getUpdates());
        }
    }

    public void setUpdates(List<ProfileUpdate> updates) {
        this.updates = updates;
    }

    public boolean isIntro() {
        return intro;
    }

    public void setIntro(boolean intro) {
        this.intro = intro;
    }

    public Digest getDigest() {
        return digest;
    }

    public void setDigest(Digest digest) {
        this.digest = digest;
    }

    public UserUpdateListener getUserUpdateListener() {
        return userUpdateListener;
    }

    public void setUserUpdateListener(UserUpdateListener userUpdateListener) {
        this.userUpdateListener = userUpdateListener;
    }

    public String getInvitationToken() {
        return invitationToken;
    }

    public void setInvitationToken(String invitationToken) {
        this.invitationToken = invitationToken;
    }

    public User getInviter() {
        return inviter;
    }

    public void setInviter(User inviter) {
        this.inviter = inviter;
    }

    public Premium getPremium() {
        return premium;
    }

    public void setPremium(Premium premium) {
        this.premium = premium;
    }

    /**
     * Only the Subscribed status counts. A null premium gives false.
     */
    public boolean isPremiumActive() {
        Premium premium = this.getPremium();

        if (premium != null && premium.getStatus() == Premium.Status.Subscribed) {
            return true;
        }

        return false;
    }

    /**
     * Milliseconds left until the premium end date: an end 5000 ms after now returns 5000. Once
     * the end has passed while the status is still Subscribed, the result is negative. It is 0
     * when premium is inactive or has no end date.
     */
    public long timeToPremiumEnd() {
        if (this.isPremiumActive()) {
            Date endDate = this.getPremium().getEndDate();

            if (endDate != null) {
                return endDate.getTime() - new Date().getTime();
            }
        }

        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the superclass part, then every field in the order the Parcel constructor reads it.
     * ordinal() and the toArray calls need digest and all four lists to be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isUpdatedThemes() ? 1 : 0);
        dest.writeInt(isUpdatedEdition() ? 1 : 0);
        dest.writeInt(isUpdatedInviter() ? 1 : 0);
        dest.writeInt(isUpdatedLocation() ? 1 : 0);
        dest.writeInt(isUpdatedPremium() ? 1 : 0);

        dest.writeInt(getVersion());
        dest.writeParcelable(getUser(), 0);
        dest.writeParcelable(getHome(), 0);
        dest.writeParcelable(getEdition(), 0);
        dest.writeInt(getDigest().ordinal());
        dest.writeString(getDigestEmail());

        // Lists are flattened to arrays because the reader rebuilds them with readParcelableArray.
        dest.writeParcelableArray(getMuted().toArray(new Parcelable[getMuted().size()]), flags);
        dest.writeParcelableArray(getNetworks().toArray(new Parcelable[getNetworks().size()]), flags);
        dest.writeParcelableArray(getPushes().toArray(new Parcelable[getPushes().size()]), flags);
        dest.writeParcelable(getLocation(), flags);

        dest.writeParcelableArray(getUpdates().toArray(new Parcelable[getUpdates().size()]), flags);

        dest.writeInt(isIntro() ? 1 : 0);
        dest.writeString(getInvitationToken());
        dest.writeParcelable(getInviter(), flags);
        dest.writeParcelable(getPremium(), flags);
    }

    public List<Theme> getThemes() {
        return this.getHome().getThemes();
    }

    /**
     * Swaps in a new empty list rather than clearing the old one, so a list obtained earlier from
     * getThemes keeps its contents. No update is queued.
     */
    public synchronized void clearThemes() {
        this.getHome().setThemes(new ArrayList<Theme>());
    }

    /**
     * Returns the home itself when the id matches the home's id. Otherwise it returns the first
     * home theme with that id, or null. With home id 10 and theme ids 3 and 7, id 10 returns the
     * home, 7 returns the second theme and 5 returns null.
     */
    public Theme theme(long id) {
        if(this.getHome().getId() != id) {
            for (Theme theme : this.getHome().getThemes()) {
                if(theme.getId() == id) {
                    return theme;
                }
            }
            return null;
        } else {
            return this.getHome();
        }
    }

    /**
     * Compares the home by equals first, then searches its theme list, which may be null.
     */
    public boolean contains(Theme theme) {
        if(this.getHome().equals(theme)) {
            return true;
        }

        List<Theme> themes = this.getHome().getThemes();
        return (themes != null) && themes.contains(theme);
    }

    /**
     * Chooses which profile survives a refresh, and callers must use the return value. With an
     * empty queue, this profile's five updated flags are copied onto the incoming profile, which
     * is returned. If any update is queued, in any state, this profile is returned so pending
     * local changes are not replaced.
     */
    public Profile merge(Profile profile) {
        synchronized (this) {
            if(getUpdates().size() == 0) {
                profile.setUpdatedThemes(isUpdatedThemes());
                profile.setUpdatedEdition(isUpdatedEdition());
                profile.setUpdatedInviter(isUpdatedInviter());
                profile.setUpdatedLocation(isUpdatedLocation());
                profile.setUpdatedPremium(isUpdatedPremium());
            } else {
                return this;
            }

            return profile;
        }
    }

    /**
     * True when any queued entry is not COMPLETE. It iterates a copy, so the loop cannot hit a
     * concurrent modification.
     */
    public boolean hasUpdates() {
        synchronized (this) {
            for (ProfileUpdate update : getUpdatesCopy()) {
                if(update.getState() != ProfileUpdate.State.COMPLETE) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Only WAIT and ERROR count, so entries that are only SENT leave this false. An entry marked
     * ERROR by errorUpdates makes it true again.
     */
    public boolean hasWaitUpdates() {
        synchronized (this) {
            for (ProfileUpdate update : getUpdatesCopy()) {
                if (update.getState() == ProfileUpdate.State.WAIT || update.getState() == ProfileUpdate.State.ERROR) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Sets the edition locally, queues an update carrying its id and marks the edition flag.
     * Requires a non-null edition.
     */
    public void updateEdition(Edition edition) {
        setEdition(edition);

        HashMap<String, Object> params = new HashMap<>();
        params.put("id",edition.getId());

        update("edition", "update", params);
        userUpdatedEdition();
    }

    /**
     * Changes the name on the user object, which must be non-null, and queues it under the key
     * newname. No updated flag is raised.
     */
    public void updateFullName(String fullName) {
        getUser().setFullName(fullName);

        HashMap<String, Object> params = new HashMap<>();
        params.put("newname", fullName);

        update("edition", "update", params);
    }

    /**
     * The digest is sent as a lower-case word built by getDigestString, not as its ordinal.
     */
    public void updateDigest(Digest digest) {
        setDigest(digest);

        HashMap<String, Object> params = new HashMap<>();
        params.put("frequency", getDigestString(digest));

        update("digest", "update", params);
    }

    public void updateDigestEmail(String digestEmail) {
        setDigestEmail(digestEmail);

        HashMap<String, Object> params = new HashMap<>();
        params.put("address", digestEmail);

        update("digest", "update", params);
    }

    /**
     * DAILY gives "daily" and WEEKLY gives "weekly". NEVER and null both fall through to "never".
     */
    private String getDigestString(Digest digest) {
        String digestString = "never";

        if(digest == Digest.DAILY) {
            digestString = "daily";
        } else if(digest == Digest.WEEKLY) {
            digestString = "weekly";
        }

        return digestString;
    }

    /**
     * The token is only queued and the inviter flag raised. The invitationToken field is left
     * unchanged.
     */
    public void updateInviter(String invitationToken) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("invitationToken", invitationToken);

        update("inviter", "update", params);
        userUpdatedInviter();
    }

    /**
     * The list is changed under the lock, while the update is queued afterwards through update(),
     * which takes the lock itself. A trackingcode param is added only when the theme has one.
     * Duplicates are not checked.
     */
    public void addTheme(Theme theme) {
        synchronized (this) {
            addProfileTheme(theme);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("id", theme.getId());
        if(theme.getTrackingCode() != null) {
            params.put("trackingcode", theme.getTrackingCode());
        }
        update("home.tags", "add", params);
        userUpdatedThemes();
    }

    private void addProfileTheme(Theme theme) {
        getHome().getThemes().add(theme);
    }

    /**
     * An update is queued and the flag raised only when the theme was actually in the list, so
     * removing an absent theme does nothing.
     */
    public void removeTheme(Theme theme) {
        boolean removed;
        synchronized (this) {
            removed = removeProfileTheme(theme);
        }

        if (removed) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("id", theme.getId());
            if(theme.getTrackingCode() != null) {
                params.put("trackingcode", theme.getTrackingCode());
            }
            update("home.tags", "remove", params);
            userUpdatedThemes();
        }
    }

    private boolean removeProfileTheme(Theme theme) {
        return getHome().getThemes().remove(theme);
    }

    /**
     * Moves a theme by offset and clamps the target to the list bounds. With 5 themes and the
     * theme at index 1, offset -3 gives -2, clamped to 0, and offset +10 gives 11, clamped to 4.
     * The raw offset, not the clamped one, is sent in the params.
     */
    public void updateTheme(Theme theme, int offset) {
        int position = getHome().getThemes().indexOf(theme);
        int toPosition = position + offset;

        if (toPosition < 0) {
            toPosition = 0;
        } else if (toPosition > getHome().getThemes().size() - 1) {
            toPosition = getHome().getThemes().size() - 1;
        }

        // Removal and reinsertion happen under one lock so no other locked mutation sees the theme
        // missing. The positions are computed before the lock is taken.
        synchronized (this) {
            getHome().getThemes().remove(theme);
            getHome().getThemes().add(toPosition, theme);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("id", theme.getId());
        params.put("offset", offset);
        if(theme.getTrackingCode() != null) {
            params.put("trackingcode", theme.getTrackingCode());
        }

        update("home.tags", "position", params);
        userUpdatedThemes();
    }

    /**
     * Appends without a duplicate check, then queues the id and raises the themes flag.
     */
    public void addMutedTheme(Theme theme) {
        synchronized (this) {
            getMuted().add(theme);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("id", theme.getId());
        update("muted", "add", params);
        userUpdatedThemes();
    }

    /**
     * An update is queued even when the theme was not muted.
     */
    public void removeMutedTheme(Theme theme) {
        synchronized (this) {
            getMuted().remove(theme);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("id", theme.getId());
        update("muted", "remove", params);
        userUpdatedThemes();
    }

    /**
     * Matches by the theme's equals through List.contains.
     */
    public boolean isThemeMuted(Theme theme) {
        return getMuted().contains(theme);
    }

    /**
     * Only fields that carry data are sent. The id is included when positive, the name when
     * non-null, and latitude and longitude when coordinates exist. A location with id 0, a name
     * and no coordinates sends only the name.
     */
    public void updateLocation(Location location) {
        setLocation(location);

        HashMap<String, Object> params = new HashMap<>();
        if (location.getId() > 0) {
            params.put("id", location.getId());
        }
        if (location.getName() != null) {
            params.put("name", location.getName());
        }
        if (location.getLocation() != null) {
            params.put("latitude", location.getLocation().getLatitude());
            params.put("longitude", location.getLocation().getLongitude());
        }

        update("location", "update", params);

        userUpdatedLocation();
    }

    /**
     * Only raises the premium flag. No update is queued.
     */
    public void updatePremium() {
        userUpdatedPremium();
    }

    /**
     * AUTO maps to "auto" and ALWAYS to "always". Any other state is sent as "never". Local push
     * data is not changed here.
     */
    public void updatePushGroup(PushGroup pushGroup) {
        String state = "never";

        if(pushGroup.getState() == PushGroup.State.AUTO) {
            state = "auto";
        } else if(pushGroup.getState() == PushGroup.State.ALWAYS) {
            state = "always";
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("name", pushGroup.getName());
        params.put("value", state);

        update("push", "update", params);
    }

    /**
     * The new address becomes both the user's email and the digest email. The password travels
     * only in the queued params and is not stored on the profile.
     */
    public void updateEmail(String email, String password) {
        user.setEmail(email);
        setDigestEmail(email);

        HashMap<String, Object> params = new HashMap<>();
        params.put("address", email);
        params.put("password", password);

        update("email", "update", params);

    }

    /**
     * Central path for every queued change: wraps the arguments in a ProfileUpdate and appends it
     * under the lock. The listener is then notified after the lock is released, on the caller's
     * thread.
     */
    public void update(String target, String action, HashMap<String,Object> params) {
        ProfileUpdate update = new ProfileUpdate(target, action, params);
        synchronized (this) {
            getUpdates().add(update);
        }

        if (getUserUpdateListener() != null) {
            getUserUpdateListener().onUserUpdated();
        }
    }

    /**
     * Marks every SENT entry COMPLETE and collects it, then removes the collected entries after
     * the loop. Removing inside the for-each would fail, so the two steps stay separate. Entries
     * in other states stay queued.
     */
    public void completeUpdates() {
        ArrayList updates = new ArrayList<>();
        synchronized (this) {
            for (ProfileUpdate update : getUpdates()) {
                if(update.getState() == ProfileUpdate.State.SENT) {
                    update.updateState(ProfileUpdate.State.COMPLETE);
                    updates.add(update);
                }
            }
            getUpdates().removeAll(updates);
        }
    }

    /**
     * SENT entries become ERROR and stay in the queue, so hasWaitUpdates reports them and they
     * stay pending.
     */
    public void errorUpdates() {
        synchronized (this) {
            for (ProfileUpdate update : getUpdates()) {
                if(update.getState() == ProfileUpdate.State.SENT) {
                    update.updateState(ProfileUpdate.State.ERROR);
                }
            }
        }
    }

    /**
     * Package-private flag setters that the update methods call after queueing.
     */
    void userUpdatedThemes() {
        setUpdatedThemes(true);
    }

    void userUpdatedEdition() {
        setUpdatedEdition(true);
    }

    void userUpdatedInviter() {
        setUpdatedInviter(true);
    }

    void userUpdatedLocation() {
        setUpdatedLocation(true);
    }

    void userUpdatedPremium() {
        setUpdatedPremium(true);
    }

    /**
     * Clears all five flags at once. The update queue is not changed.
     */
    public void refreshed() {
        setUpdatedThemes(false);
        setUpdatedEdition(false);
        setUpdatedInviter(false);
        setUpdatedLocation(false);
        setUpdatedPremium(false);
    }

}
