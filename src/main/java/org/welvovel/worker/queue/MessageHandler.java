/*
 * Dispatches batches of queued messages to per-type handlers and tells the message client which
 * ones to delete. start registers a delivery callback with the shared MessageClient. For each
 * message, the callback looks up a handler by the message's type. A true or false result marks the
 * message for deletion, while a thrown exception writes its body to a file under /tmp and leaves
 * it off the deletion list.
 */
package org.welvovel.worker.queue;

import java.text.MessageFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import org.welvovel.base.exceptions.WelvovelClientException;
import org.welvovel.base.utils.UtilsLogger;
import org.welvovel.core.cloud.queue.MessageClient;
import org.welvovel.core.cloud.queue.MessageDeliveryHandler;
import org.welvovel.core.cloud.queue.MessageIncoming;
import org.welvovel.core.utils.UtilsFile;

@RequiredArgsConstructor
public class MessageHandler {
    /**
     * Keyed by exact message type; a type with no entry makes getHandlerFor throw.
     */
    private final Map<String, MessageHandlerInterface> messageTypeToHandler;
    public static final DateTimeFormatter ZDT_OUTPUT_WITHOUT_ZONE = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss-SSS");

    public void start() {
        MessageDeliveryHandler messageDeliveryHandler = messages -> {
            // Returned to the client as the messages to delete; only messages whose handler
            // returned normally are added.
            List<MessageIncoming> messagesToDelete = new ArrayList<>();
            try {
                for (MessageIncoming message : messages) {
                    try {
                        boolean messageSuccessful = getHandlerFor(message.getType()).handle(message);
                        if (messageSuccessful) {
                            messagesToDelete.add(message);
                            continue;
                        }
                        // An unsuccessful message is reported and still removed from the queue.
                        UtilsLogger.alertDeveloper("Failed to process " + message.getType() +
                                " task. The raw message body (included in this error) has been deleted from the message queue and cannot be retrieved again.", message.getBody());
                        messagesToDelete.add(message);

                    } catch (Exception e) {
                        // The message is saved to a file and is not marked for deletion.
                        String messageSavePath = saveFailedMessage(message);
                        UtilsLogger.alertDeveloper("Worker service failed to process a task from the message queue and saved to: " + messageSavePath, e);
                    }
                }
                return messagesToDelete;
            } catch (Throwable e) {
                UtilsLogger.alertDeveloper("Worker service failed to process the message batch.", e);
                return messagesToDelete;
            }
        };
        MessageClient.getInstance().consume(messageDeliveryHandler);
    }


    /**
     * A missing type throws an unchecked exception, which the per-message catch in start treats
     * like any handler failure, so the message is saved rather than deleted.
     */
    private MessageHandlerInterface getHandlerFor(String messageType) throws WelvovelClientException {
        MessageHandlerInterface messageHandler = messageTypeToHandler.get(messageType);
        if (messageHandler == null) {
            throw new RuntimeException(
                    MessageFormat.format("No handler found for messageType: {0}", messageType)
            );
        }
        return messageHandler;
    }

    private static String saveFailedMessage(MessageIncoming message) {
        String messageSavePath = "";
        // A null id is left out of the name; otherwise id "a/b" becomes "-a_b".
        String messageId = (message.getId() == null) ? "" : "-" + fileNameComponent(message.getId());
        try {
            messageSavePath = "/tmp/worker-service-failure-" + ZonedDateTime.now().format(MessageHandler.ZDT_OUTPUT_WITHOUT_ZONE) + messageId + "-" + fileNameComponent(message.getIp()) + ".txt";
        } catch (Throwable e) {
            UtilsFile.writeStringToFile(messageSavePath, message.getBody());
            return messageSavePath;
        }
        UtilsFile.writeStringToFile(messageSavePath, message.getBody());
        return messageSavePath;
    }

    /**
     * String.valueOf turns null into "null"; slashes and backslashes become underscores so the
     * value cannot add path segments.
     */
    private static String fileNameComponent(Object value) {
        return String.valueOf(value).replace('/', '_').replace('\\', '_');
    }

}
