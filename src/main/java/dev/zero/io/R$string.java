/*
 * Holds four int constants named for string resources: the application name, cancel, ok_btn and
 * please_wait. As compile-time constants they are inlined wherever they are read.
 */
package dev.zero.io;

public final class R$string {
    public static final int application_name = 2132017236;
    public static final int cancel = 2132017269;
    public static final int ok_btn = 2132017610;
    public static final int please_wait = 2132017661;
}
