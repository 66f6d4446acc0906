package com.tellato.gallery_library.listeners;

import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.data.FirebaseUserData;

import java.util.List;

/**
 * Answers of the PublicGallery calls, on the main thread.
 */
public interface PublicGalleryCallback {

    /**
     * A list of paintings; null when it could not be read or is empty.
     */
    void onPaintingsDataRetrieved(List<FirebasePaintingData> list);

    /**
     * The current record of one painting.
     */
    void onPaintingsDataChanged(FirebasePaintingData paintingData);

    /**
     * The new user record; null when the user name is taken or the database is not reachable.
     */
    void onUserDataChanged(FirebaseUserData userData);
}
