package com.zenrator.util;

import java.util.Arrays;

public class TemporaryJava6MethodsFor5
{
    public static <T> T[] copyOf(T[] original, int newLength)
    {
        // Truncates, or pads with null past the original length; the copy keeps the component
        // type.
        return Arrays.copyOf(original, newLength);
    }
}
