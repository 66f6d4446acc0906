/** Stand-in for the AppNext SDK's AppnextAdRequest (not the real SDK): a request with the default settings. */
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {
}
