package com.tellato.gallery_library.data;

/**
 * Names of the values and lists on the gallery API. Each is the last part of a request path:
 * api/value/&lt;package&gt;/&lt;name&gt; for a single value, api/top/&lt;package&gt;/&lt;name&gt;
 * for a list of paintings.
 */
public class DataType {

    public static final String APP_VERSION = "app-version";
    public static final String CURRENT_MONTH_PATH = "current-month-path";

    public static final String NEW = "new";
    public static final String TOP = "top";
    public static final String TOP_MONTH = "top-month";

    private DataType() {
    }
}
