/*
 * Stand-in for Firebase's DatabaseError (firebase-database, which no registry serves). The in-process
 * database has no server to refuse a read, so it never cancels a listener and never makes one.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
