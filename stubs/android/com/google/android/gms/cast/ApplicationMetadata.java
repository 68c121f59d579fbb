/*
 * Stand-in for the Cast SDK's receiver application metadata (Play services are not served).
 */
package com.google.android.gms.cast;

/**
 * Empty here, unlike the Cast SDK's, which names the receiver app.
 */
public class ApplicationMetadata {
}
