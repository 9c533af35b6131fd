package com.dalnolor.kidsvideoplayer;

/**
 * Holds a numeric format id.
 */
public class Format {

    protected int mId;

    /**
     * Parses the id from the part of the string before the first '/'.
     */
    public Format(String pathName) {
        // "12/34" gives 12. A leading part that is not an integer throws NumberFormatException.
        String[] pathNameElements = pathName.split("/");
        String ext = pathNameElements[0];
        mId = Integer.parseInt(ext);
    }

    /**
     * Constructs the object from an id.
     */
    public Format(int streamType) {
        mId = streamType;
    }

    /**
     * Returns the id.
     */
    public int getId() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        // null and non-Format objects are never equal. Two Formats are equal when their ids match.
        if (!(o instanceof Format)) {
            return false;
        }

        Format format = (Format) o;
        return format.mId == mId;
    }

    @Override
    public int hashCode() {
        return mId;
    }
}
