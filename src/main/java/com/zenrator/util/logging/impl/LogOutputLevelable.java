/*
 * Declares a flush that takes an int operation argument.
 */
package com.zenrator.util.logging.impl;

import java.io.IOException;

public interface LogOutputLevelable
{

    void flush(int op)
            throws IOException;

}
