package io.fenvarix.sdk.log;

/**
 * The SDK's log under the name its classes call; the same switch and tag prefix as DebugLog.
 */
public class FenvarixLog extends DebugLog {
}
