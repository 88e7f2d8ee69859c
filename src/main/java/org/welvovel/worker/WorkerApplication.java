package org.welvovel.worker;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.welvovel.worker.queue.MessageHandler;
import org.welvovel.worker.queue.MessageHandlerInterface;

@SpringBootApplication
public class WorkerApplication {
    /**
     * A handler's bean name is the message type that it handles.
     */
    public static void main(String[] args) {
        new MessageHandler(SpringApplication.run(WorkerApplication.class, args)
                .getBeansOfType(MessageHandlerInterface.class)).start();
    }
}
