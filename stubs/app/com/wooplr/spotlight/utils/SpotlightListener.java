/*
 * Stand-in for the Spotlight hint library's listener (the library is not served by the
 * registries here): told the usage id of a hint when the user dismisses it.
 */
package com.wooplr.spotlight.utils;

public interface SpotlightListener {
    void onUserClicked(String usageId);
}
