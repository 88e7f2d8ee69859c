package org.welvovel.base.exceptions;

/**
 * Stand-in for the shared library's client exception: a checked exception type, nothing more.
 */
public class WelvovelClientException extends Exception {
}
