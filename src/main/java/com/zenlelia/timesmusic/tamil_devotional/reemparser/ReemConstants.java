package com.zenlelia.timesmusic.tamil_devotional.reemparser;

import com.zenlelia.timesmusic.tamil_devotional.Constants;

public class ReemConstants {
	/** The gateway's record of the app's current version: version, apk, force. */
	public static final String chkAppUpdate = Constants.GATEWAY_URL + "APPVERSION&m::p3=" + Constants.appid;
}
