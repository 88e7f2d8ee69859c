/*
 * Runs the worker end to end through main against a queue folder and a local HTTP server, checks
 * that startup fails without an API URI, and pins the failure-file timestamp format. Both api
 * messages are expected to leave the queue, even the one answered with 400, while the unhandled
 * message stays and its body is copied to /tmp.
 */
package org.welvovel.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.NestedExceptionUtils;
import org.welvovel.worker.queue.MessageHandler;

class WorkerApplicationTest {
    @Test
    void sendsApiMessagesAndKeepsUnhandledOnes(@TempDir Path queue) throws Exception {
        Map<String, String> received = new ConcurrentHashMap<>();
        // Port 0 lets the system pick a free port, which the api-uri argument then reads back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tasks", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes());
            received.put(body, exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(body.equals("rejected") ? 400 : 200, -1);
            exchange.close();
        });
        server.start();
        // The nanoTime suffix makes the id unique, so the /tmp glob below matches only this run's
        // failure file and not files left by earlier runs.
        String id = "unknown" + System.nanoTime();
        Files.writeString(queue.resolve("accepted"), "type=api\nbody=accepted\nip=1.2.3.4\n");
        Files.writeString(queue.resolve("rejected"), "type=api\nbody=rejected\nip=1.2.3.4\n");
        Files.writeString(queue.resolve(id), "type=other\nbody=kept\nip=5.6.7.8\n");
        // The property must be set before main, because the queue client reads it when consuming
        // starts.
        System.setProperty("welvovel.queue.dir", queue.toString());

        WorkerApplication.main(new String[] {
                "--welvovel.worker.api-uri=http://127.0.0.1:" + server.getAddress().getPort() + "/tasks",
                "--welvovel.worker.authorization-header=Bearer t"});

        // Polls for up to 100 × 100 ms, about 10 s, and stops as soon as only one file remains in
        // the folder.
        for (int i = 0; i < 100 && queue.toFile().list().length > 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of(id), List.of(queue.toFile().list()));
        assertEquals(Map.of("accepted", "Bearer t", "rejected", "Bearer t"), received);
        try (DirectoryStream<Path> saved = Files.newDirectoryStream(Path.of("/tmp"), "worker-service-failure-*-" + id + "-5.6.7.8.txt")) {
            assertEquals("kept", Files.readString(saved.iterator().next()));
        }
        server.stop(0);
    }

    @Test
    void startWithoutApiUriFails() {
        // With no api-uri argument, startup must throw, and the deepest cause's message names the
        // missing apiUri property.
        Exception e = assertThrows(Exception.class, () -> WorkerApplication.main(new String[0]));
        String cause = NestedExceptionUtils.getMostSpecificCause(e).getMessage();
        assertTrue(cause.contains("apiUri"), cause);
    }

    @Test
    void failureFileTimestampUsesCalendarYear() {
        // 29 December 2025 lies in week-based year 2026, so a week-year pattern would print 2026
        // here; the expected 2025 shows that the formatter uses the calendar year.
        assertEquals("2025-12-29-10-00-00-000",
                ZonedDateTime.parse("2025-12-29T10:00Z").format(MessageHandler.ZDT_OUTPUT_WITHOUT_ZONE));
    }
}
