/*
 * Per-type processor; either return value deletes the message, throwing keeps it.
 */
package org.welvovel.worker.queue;

import org.welvovel.core.cloud.queue.MessageIncoming;

public interface MessageHandlerInterface {
    public boolean handle(MessageIncoming message) throws Exception;
}
