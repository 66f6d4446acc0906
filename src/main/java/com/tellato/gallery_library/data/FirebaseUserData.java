package com.tellato.gallery_library.data;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery user's record: the key it is stored under, the chosen user name, the keys of the
 * user's own paintings and of the paintings the user liked.
 */
@IgnoreExtraProperties
public class FirebaseUserData {

    public String dataKey;
    public String userName;
    public List<String> userPaintings = new ArrayList<>();
    public List<String> userLikedPaintings = new ArrayList<>();

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
