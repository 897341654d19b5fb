package com.zenrator.util.logging;

/**
 * Lets one logger object be viewed as any of the three logger interfaces without a cast.
 */
public interface LoggerCasts {

    /**
     * Returns this instance upcast to {@link SimpleLogger} type.
     *
     * @return this instance as a {@link SimpleLogger}
     */
    public SimpleLogger simple();

    /**
     * Returns this instance upcast to {@link MessageFormatLogger} type.
     *
     * @return this instance as a {@link MessageFormatLogger}
     */
    public MessageFormatLogger format();
    
    /**
     * Returns this instance upcast to {@link ClassicLogger} type.
     *
     * @return this instance as a {@link ClassicLogger}
     */
    public ClassicLogger classic();
    
}
