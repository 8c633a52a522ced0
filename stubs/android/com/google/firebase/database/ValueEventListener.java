/*
 * Stand-in for Firebase's ValueEventListener (firebase-database, which no registry serves).
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
