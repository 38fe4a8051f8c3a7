package com.GalsaRio.smartphone;

import com.Jalvotro.smartphone.ApiConstant;
import com.chicony.jalvotro.libraries.CameraComm;

import java.io.IOException;

import standin.camera.CameraStandIn;

/**
 * The stand-ins for tests: call StandIns.camera() in @Before. It returns the camera stand-in of
 * this JVM, started on the ports the build reserved (ApiConstant's camera.port,
 * camera.discovery.port) and reset to its first state, with the cloud link's registry (CameraComm)
 * reset to hold just that camera, and ApiConstant.SP_DOMAIN back on the camera.
 */
public final class StandIns
{
	private StandIns()
	{
	}

	public static CameraStandIn camera()
	{
		CameraComm.reset();
		CameraStandIn camera;
		try
		{
			camera = CameraStandIn.get();
		}
		catch (IOException e)
		{
			throw new IllegalStateException("the camera stand-in cannot start", e);
		}
		camera.reset();
		ApiConstant.SP_DOMAIN = "http://" + ApiConstant.CAMERA_IP + ":" + ApiConstant.CAMERA_PORT;
		return camera;
	}
}
