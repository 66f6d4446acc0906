/** Stand-in for the Facebook Audience Network SDK's Ad, the type every ad callback names (not the real SDK). */
package com.facebook.ads;

public interface Ad {
}
