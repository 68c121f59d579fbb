package com.google.android.gms.cast;

/**
 * Stand-in for the Cast SDK's receiver application metadata (Play services are not served).
 */
public class ApplicationMetadata {
}
