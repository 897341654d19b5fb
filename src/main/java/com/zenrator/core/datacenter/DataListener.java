/*
 * Single callback through which objects are posted to a receiver.
 */
package com.zenrator.core.datacenter;

public interface DataListener
{
    public void postData(Object o);
}
