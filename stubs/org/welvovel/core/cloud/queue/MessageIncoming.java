package org.welvovel.core.cloud.queue;

import lombok.Value;

/**
 * Stand-in for a message delivered by the cloud message queue.
 */
@Value
public class MessageIncoming {
    String id;
    String type;
    String body;
    String ip;
}
