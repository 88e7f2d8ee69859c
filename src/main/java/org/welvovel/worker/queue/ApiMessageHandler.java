/*
 * Sends a queued message's body to the endpoint named in WorkerConfig as an HTTP POST, adding an
 * Authorization header only when one is configured. It returns true for any 2xx status and false
 * for any other status, while connection failures propagate as exceptions from send.
 */
package org.welvovel.worker.queue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;
import org.welvovel.core.cloud.queue.MessageIncoming;
import org.welvovel.worker.spring.WorkerConfig;

/**
 * Handles messages of type "api": POSTs the body to the API that WorkerConfig names.
 */
@Component("api")
@RequiredArgsConstructor
public class ApiMessageHandler implements MessageHandlerInterface {
    private final WorkerConfig workerConfig;

    @Override
    public boolean handle(MessageIncoming message) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(workerConfig.getApiUri()))
                .POST(HttpRequest.BodyPublishers.ofString(message.getBody()));
        if (workerConfig.getAuthorizationHeader() != null) {
            request.header("Authorization", workerConfig.getAuthorizationHeader());
        }
        // A new HttpClient is built on each call, and the response body is discarded because only
        // the status code is read.
        int status = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
        // Integer division keeps the hundreds digit: 204 / 100 is 2, giving true, while 400 / 100
        // is 4, giving false.
        return status / 100 == 2;
    }
}
