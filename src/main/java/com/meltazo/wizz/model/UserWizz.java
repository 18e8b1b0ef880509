/*
 * Holds one user's object id and wizz-sent count, plus a display name derived from the full name;
 * only incrementWizzSent changes the count.
 */
package com.meltazo.wizz.model;

public class UserWizz {

    private String mFullName;
    private String mDisplayName;
    private int mNbWizzSent;
    private String mObjectId;

    public UserWizz(String fullName, String objectId, int nbWizzSent){
        mFullName = fullName;

        mDisplayName = fullName;
        mNbWizzSent = nbWizzSent;

        // Longer names are cut to fit, so a 20-character name becomes its first 14 characters plus
        // a dot.
        if(fullName.length() > 15){
            mDisplayName = fullName.substring(0, 14)+ ".";
        }

        mObjectId = objectId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public int getNbWizzSent() {
        return mNbWizzSent;
    }

    public void incrementWizzSent() {
        this.mNbWizzSent++;
    }
}
