package org.welvovel.core.utils;

import java.nio.file.Files;
import java.nio.file.Path;

import lombok.SneakyThrows;

/**
 * Stand-in for the shared library's file helper.
 */
public class UtilsFile {
    @SneakyThrows
    public static void writeStringToFile(String path, String text) {
        Files.writeString(Path.of(path), text);
    }
}
