/*
 * Maps a main category to the activity class that shows it, filling the intent that
 * PhoneMainActivity embeds. A null intent is replaced by a new one, an intent that already names a
 * component is returned unchanged, and a category with no case keeps its component unset.
 */
package com.GalsaRio.smartphone.activity;

import android.app.Activity;
import android.content.Intent;

import com.GalsaRio.smartphone.activity.album.AlbumActivity;
import com.GalsaRio.smartphone.activity.preview.Preview8Activity;
import com.GalsaRio.smartphone.activity.setup.SetupAllActivity;
import com.Jalvotro.smartphone.Constants;

public class MainCatalogResource {
	public static Intent getPadMainCatelogIntent(Activity mainActivity,Constants.MAIN_CATEGORY_TYPE mainCategoryType, Intent intent) {
		
		if(intent == null){
			intent = new Intent();
		}
		if(intent.getComponent() == null){
			switch (mainCategoryType) {
			case VIEW:
				intent.setClass(mainActivity, Preview8Activity.class);
				break;
			case ALBUM:
				intent.setClass(mainActivity, AlbumActivity.class);
				break;
			case SETUP:
				intent.setClass(mainActivity, SetupAllActivity.class);
				break;			
			default:
				break;
			}			
		}

		return intent;
	}
}
