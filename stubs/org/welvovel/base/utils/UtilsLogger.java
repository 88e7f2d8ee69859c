package org.welvovel.base.utils;

import lombok.extern.slf4j.Slf4j;

/**
 * Stand-in for the shared library's developer alerts: an alert goes to the log at ERROR.
 */
@Slf4j
public class UtilsLogger {
    public static void alertDeveloper(String message, String body) {
        log.error("{}\n{}", message, body);
    }

    public static void alertDeveloper(String message, Throwable e) {
        log.error(message, e);
    }
}
