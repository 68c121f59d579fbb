/*
 * Keys shared by the fragment, the adapter and launch intents for bundle arguments and intent
 * extras.
 */
package com.valtelin.live;

public class Settings {
	public static final String STREAM_OBJECT = "StreamObj";
	public static final String INDIRECT_CALL = "indirectCall";
	public static final String TRACKER_MSG = "trackerMsg";
	public static final String CALLER_PACKAGE = "pkgName";
	public static final String FRAGMENT_POSITION = "position";
	public static final String SERVER_MSG = "message";
}
