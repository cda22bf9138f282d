package com.embarcadero.javaandroid;

/**
 * Stands in for the DataSnap Java client library's DBXException: the error a server call raises.
 * Its message is the server's error text ("Forbidden" for a device the server does not know), or
 * the reason the connection failed.
 */
public class DBXException extends Exception {

    public DBXException(String message) {
        super(message);
    }
}
