package com.tellato.gallery_library.data;

/**
 * One value read from the gallery API, as JSON: {"value": "..."}.
 */
public class SingleValueData {

    public String value;

    public String getValue() {
        return value;
    }
}
