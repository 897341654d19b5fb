package com.zenrator.util.udl;

/**
 * Interface contract for a class to support returning itself as a Udl-based
 * structure.
 */
public interface StorableUdl {
    /**
     * Returns this object as a Udl structure.
     */
    public Udl toUdl();
}
