/*
 * Base class for pages embedded in PhoneMainActivity; getPhoneMainActivity casts the parent, so it
 * works only when the page is hosted by that group.
 */
package com.GalsaRio.smartphone.activity;

import android.app.Activity;
import android.os.Bundle;

public class SmartphoneActivity extends Activity {
	private PhoneMainActivity mPhoneMainActivity;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public PhoneMainActivity getPhoneMainActivity() {
		mPhoneMainActivity =(PhoneMainActivity) getParent();
		return mPhoneMainActivity;
	}
}
