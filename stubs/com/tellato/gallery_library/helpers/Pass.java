/**
 * Stand-in for the gallery library's Pass helper, not the real one: decrypt hands the text back
 * as it is, decoding nothing. The hidden strings of PublicGalleryTools stay hidden; storage is
 * reached through PublicGallery.setAmazonS3Client.
 */
package com.tellato.gallery_library.helpers;

public class Pass {

    private Pass() {
    }

    public static String decrypt(String text) {
        return text;
    }
}
