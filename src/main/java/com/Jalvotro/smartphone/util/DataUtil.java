package com.Jalvotro.smartphone.util;

import android.content.Context;

import java.util.Random;

public class DataUtil
{
	private static final Random random = new Random();

	public static float dip2px(Context context, float dp)
	{
		return dp * context.getResources().getDisplayMetrics().density + 0.5f;
	}

	/**
	 * The first of four free-to-use ports (port to port+3) for the player's RTP and RTCP.
	 */
	public static int randomPort()
	{
		return 5000 + 4 * random.nextInt(2500);
	}
}
