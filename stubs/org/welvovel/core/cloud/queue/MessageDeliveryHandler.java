package org.welvovel.core.cloud.queue;

import java.util.List;

/**
 * Stand-in for the cloud message queue's delivery callback: takes a delivered batch and returns
 * the messages to delete.
 */
public interface MessageDeliveryHandler {
    List<MessageIncoming> handle(List<MessageIncoming> messages);
}
