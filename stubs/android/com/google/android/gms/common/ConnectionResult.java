/*
 * Stand-in for Play services' ConnectionResult: the type the cast callbacks name.
 */
package com.google.android.gms.common;

/**
 * Empty here; Play services' ConnectionResult carries an error code.
 */
public class ConnectionResult {
}
