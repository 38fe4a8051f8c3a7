package com.GalsaRio.smartphone.activity.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a cloud camera to the camera list's Cloud tab (started for result 100).
 *
 * The user enters the camera's ID (the part after R.string.ID_PJ_Prefix; a typed prefix is dropped),
 * a name and the camera's password. The ID is needed (ID_NeedCameraID), 4 to 32 characters long
 * (ID_CameraIDLength4to32) and made of letters and digits (ID_InvalidCameraID). A valid entry goes
 * to index 0 of JSONSharedPreferences("SMARTPHNOE_", "CLOUDCAMERA") with the keys the camera list
 * reads: CameraID, CameraName (the prefixed ID when no name is given), Password and Checked ("true"
 * when a password was given, so the list connects with it; else the list asks). An older entry with
 * the same ID is dropped. Then RESULT_OK and finish; the list reloads on return.
 */
public class AddCloudCameraActivity extends Activity
{
	private static final String PREF_NAME = "SMARTPHNOE_";
	private static final String PREF_KEY = "CLOUDCAMERA";

	private EditText idInput;
	private EditText nameInput;
	private EditText passwordInput;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_cloud_camera);

		idInput = (EditText) findViewById(R.id.settings_account_edittext_uid);
		nameInput = (EditText) findViewById(R.id.settings_account_edittext_description);
		passwordInput = (EditText) findViewById(R.id.settings_account_edittext_password);

		((Button) findViewById(R.id.settings_cam_agree)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				save();
			}
		});
		((Button) findViewById(R.id.settings_cam_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void save()
	{
		String prefix = getString(R.string.ID_PJ_Prefix);
		String id = idInput.getText().toString().trim();
		if (id.toUpperCase().startsWith(prefix.toUpperCase()))
			id = id.substring(prefix.length());
		String name = nameInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();

		int error = checkCameraID(id);
		if (error != 0)
		{
			MyToast.makeText(this, getString(error), Toast.LENGTH_SHORT).show();
			return;
		}
		if (name.length() == 0)
			name = prefix + id;

		try
		{
			JSONObject camera = new JSONObject();
			camera.put("CameraID", id);
			camera.put("CameraName", name);
			camera.put("Password", password);
			camera.put("Checked", String.valueOf(password.length() > 0));

			JSONArray saved = JSONSharedPreferences.loadJSONArray(this, PREF_NAME, PREF_KEY);
			JSONArray list = new JSONArray();
			list.put(camera);
			for (int i = 0; i < saved.length(); i++)
			{
				JSONObject other = saved.optJSONObject(i);
				if (other != null && !id.equals(other.optString("CameraID")))
					list.put(other);
			}
			JSONSharedPreferences.saveJSONArray(this, PREF_NAME, PREF_KEY, list);
		}
		catch (JSONException e)
		{
			Log.e("ModaLog", "AddCloudCameraActivity save: " + e);
			return;
		}
		setResult(RESULT_OK);
		finish();
	}

	/** The string telling what is wrong with the ID, or 0 when it is fine. */
	static int checkCameraID(String id)
	{
		if (id.length() == 0)
			return R.string.ID_NeedCameraID;
		if (id.length() < 4 || id.length() > 32)
			return R.string.ID_CameraIDLength4to32;
		if (!id.matches("[A-Za-z0-9]+"))
			return R.string.ID_InvalidCameraID;
		return 0;
	}
}
