package com.tellato.gallery_library;

/**
 * Shared constants of the public gallery library; PublicGallery and PublicGalleryTools implement
 * it. The gallery code names its values in place, so it holds none of its own yet.
 */
public interface Const {
}
