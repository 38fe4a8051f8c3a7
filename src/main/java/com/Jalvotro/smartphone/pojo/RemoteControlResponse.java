package com.Jalvotro.smartphone.pojo;

/** Reply of CameraService.remoteControl. */
public class RemoteControlResponse extends BaseResponse
{

}
