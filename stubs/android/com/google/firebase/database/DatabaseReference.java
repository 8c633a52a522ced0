/*
 * Stand-in for Firebase's DatabaseReference (firebase-database, which no registry serves): a location
 * in the in-process tree of FirebaseDatabase. Writes apply at once and are posted to the listeners.
 */
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, pathString));
    }

    /** A new child with a unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** null removes the value; a Map (or ServerValue.TIMESTAMP) is stored as a node (or the time). */
    public void setValue(Object value) {
        db.set(path, value);
    }
}
