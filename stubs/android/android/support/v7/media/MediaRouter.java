/*
 * Stand-in for mediarouter-v7's MediaRouter (not served at any version): the route type the cast
 * callbacks name.
 */
package android.support.v7.media;

public final class MediaRouter {
	/**
	 * Empty here, unlike the library's route description.
	 */
	public static class RouteInfo {
	}
}
