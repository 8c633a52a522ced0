/*
 * Callback that carries a user id and broadcast message id back for a read-status update.
 */
package com.quaverix.isi.activity_v2;

public interface BroadcastMessageInterface {
    void updateBroadcastMessage(String userId, String broadcastMessageId);
}
