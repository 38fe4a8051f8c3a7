/*
 * Replaces, under Robolectric at sdk 34 and above, the hidden sandbox-authority check with one
 * that reports every intent as an ordinary, non-sandbox activity intent.
 */
package com.GalsaRio.smartphone;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Lets LocalActivityManager (PhoneMainActivity's tabs) start its child activities at sdk 35. */
@Implements(
        className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false,
        minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Answers false whatever the arguments, null included, since neither is read.
        return false;
    }
}
