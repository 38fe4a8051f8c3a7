package com.GalsaRio.smartphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.ApiConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.camera.CameraStandIn;

/**
 * The README's start (mvn -q test -Dtest=Start): the app under Robolectric as a user starts it.
 *
 * The camera stand-in starts on this machine (the pom's surefire properties point ApiConstant's
 * address setting at it), its access point goes into the phone's Wi-Fi scan, the manifest's
 * MAIN/LAUNCHER activity starts and gets the scan's broadcast. The first screen is printed; then the
 * user taps the Direct tab, and that screen (the camera access points found) is printed and saved as
 * target/screenshots/start.png. Not one of the tests: surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		CameraStandIn camera = StandIns.camera();
		System.out.println("CAMERA STAND-IN " + camera.getWifiId() + " on http://" + ApiConstant.CAMERA_IP + ":" + camera.getHttpPort()
				+ " (password " + camera.getPassword() + ")");
		CameraCloudNScanListActivity list = Flows.launch();
		System.out.println("START " + list.getClass().getName() + " (the manifest's launcher)");
		print(list);

		Flows.click(list, R.id.btnDirect);
		Flows.waitUntil(() -> ((android.widget.ListView) list.findViewById(R.id.CameraAPList_ListView)).getChildCount() > 0);
		System.out.println("TAP Direct");
		print(list);
		save(list, new File("target/screenshots/start.png"));
	}

	private static void print(Activity activity)
	{
		shadowOf(Looper.getMainLooper()).idle();
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view)
	{
		if (!view.isShown())
			return;
		if (view instanceof TextView)
		{
			String kind = view instanceof CompoundButton ? "Toggle" + (((CompoundButton) view).isChecked() ? " (on)" : " (off)")
					: view instanceof Button ? "Button" : "TextView";
			String text = ((TextView) view).getText().toString();
			if (text.length() > 0)
				System.out.println("  " + kind + ": " + text);
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i));
		}
	}

	private static void save(Activity activity, File file) throws Exception
	{
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		finally
		{
			out.close();
		}
		System.out.println("SCREENSHOT " + file.getPath());
	}
}
