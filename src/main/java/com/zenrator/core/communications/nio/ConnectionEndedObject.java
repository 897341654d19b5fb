package com.zenrator.core.communications.nio;

/**
 * Holds the id of a connection that has ended.
 */
public class ConnectionEndedObject {

    int _id;

    public ConnectionEndedObject(int id) {

        _id = id;
    }

    public int getId() {
      return _id;
    }
}
