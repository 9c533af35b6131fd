package com.dalnolor.kidsvideoplayer;

/**
 * A category of videos: one row of kp_videos_category (_id, name, user_created). The built-in
 * "Home" category has id -2 and is not user created; an item that was never saved has id 0.
 */
public class CategoryItem {

    private long id;
    private String name;
    private final boolean userCreated;

    public CategoryItem(long id, String name, boolean userCreated) {
        this.id = id;
        this.name = name;
        this.userCreated = userCreated;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isUserCreated() {
        return userCreated;
    }

    public boolean isNew() {
        return id == 0;
    }

    /** Spinners and lists show the name. */
    @Override
    public String toString() {
        return name;
    }
}
