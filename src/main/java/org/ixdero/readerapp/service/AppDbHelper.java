package org.ixdero.readerapp.service;

/**
 * The library's local database helper; JsonService only keeps a reference to it.
 */
public class AppDbHelper {
}
