/*
 * Its one method returns an empty string, which adds nothing to a request's query.
 */
package ly.count.android.api.fenvarix;

/**
 * User details sent with user-data requests. Nothing in the app sets any, so there is never
 * user data to send.
 */
public class FenvarixUserData {
	static String getDataForRequest() {
		return "";
	}
}
