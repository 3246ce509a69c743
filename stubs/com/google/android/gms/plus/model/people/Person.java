package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play services' Person: the signed-in person, here the device's local
 * account with a display name and an id, and no picture.
 */
public class Person {

    private final String mId;
    private final String mDisplayName;

    public Person(String id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getNickname() {
        return null;
    }

    public Image getImage() {
        return new Image();
    }

    public Name getName() {
        return new Name();
    }

    public static class Image {

        public boolean hasUrl() {
            return false;
        }

        public String getUrl() {
            return null;
        }
    }

    public static class Name {

        public String getFamilyName() {
            return null;
        }
    }
}
