/*
 * Stand-in for Firebase's ServerValue (firebase-database, which no registry serves): the placeholder
 * that FirebaseDatabase stores as the current time in milliseconds.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
