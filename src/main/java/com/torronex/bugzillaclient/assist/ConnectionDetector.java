package com.torronex.bugzillaclient.assist;

/** Declared as a field type by the screens; they never create or call it. */
public class ConnectionDetector {
}
