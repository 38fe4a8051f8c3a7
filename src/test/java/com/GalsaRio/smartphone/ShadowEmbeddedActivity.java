package com.GalsaRio.smartphone;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity answers getParent() from a field of its own that only setParent
 * fills, so a page that LocalActivityManager embeds in PhoneMainActivity would see no parent
 * (SmartphoneActivity.getPhoneMainActivity()). Here, as on a phone, it is the group the page was
 * started in (Activity.mParent, set when the page is attached).
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        if (parent != null)
            return parent;
        return ReflectionHelpers.getField(realActivity, "mParent");
    }
}
