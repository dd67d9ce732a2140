/*
 * Holds the server and client version strings and prints each one to standard output on a labelled
 * line.
 */
package com.baidu.bce.migration;

public class Version {
    public static final String SERVER_VERSION = "0.1";
    public static final String CLIENT_VERSION = "0.1";

    public static void printServerVersion() {
        System.out.println("migration server version " + SERVER_VERSION);
    }

    public static void printClientVersion() {
        System.out.println("migration client version " + CLIENT_VERSION);
    }
}
