/*
 * Stand-in for Firebase's Query (firebase-database, which no registry serves): a path of the
 * in-process tree of FirebaseDatabase, with the order of children its snapshots give.
 */
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase db;
    final String path;
    final String orderBy;

    Query(FirebaseDatabase db, String path, String orderBy) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
    }

    /** Called back with the current value, then after every change of it, until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(path, listener);
    }

    /** Children ordered by the value at childPath in each (missing first), then by key. */
    public Query orderByChild(String childPath) {
        return new Query(db, path, childPath);
    }
}
