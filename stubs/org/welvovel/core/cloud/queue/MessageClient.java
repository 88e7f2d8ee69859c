package org.welvovel.core.cloud.queue;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the cloud message queue client: the queue is a folder, one message a file (README).
 */
public class MessageClient {
    private static final MessageClient INSTANCE = new MessageClient();

    public static MessageClient getInstance() {
        return INSTANCE;
    }

    public void consume(MessageDeliveryHandler handler) {
        File folder = new File(System.getProperty("welvovel.queue.dir", "queue"));
        folder.mkdirs();
        new Thread(() -> {
            try {
                while (true) {
                    List<MessageIncoming> messages = new ArrayList<>();
                    for (File file : folder.listFiles()) {
                        Properties properties = new Properties();
                        try (Reader reader = new FileReader(file)) {
                            properties.load(reader);
                        }
                        messages.add(new MessageIncoming(file.getName(), properties.getProperty("type"),
                                properties.getProperty("body"), properties.getProperty("ip")));
                    }
                    for (MessageIncoming message : handler.handle(messages)) {
                        new File(folder, message.getId()).delete();
                    }
                    Thread.sleep(2000);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
    }
}
