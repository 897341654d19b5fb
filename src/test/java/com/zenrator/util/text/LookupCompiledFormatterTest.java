package com.zenrator.util.text;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The lookup formatters over their one-type-argument lookup tables (the log's message formatter). */
class LookupCompiledFormatterTest {

    @Test
    void namesAndNumbersResolveToTheirSlots() {
        // Names resolve to their index in the name array, and numbers to that slot: {b} is slot 1
        // and {2} is slot 2, giving "y-x:z".
        ArrayLookupCompiledFormatter named = new ArrayLookupCompiledFormatter(null, "{b}-{a}:{2}", new Object[] { "a", "b" });
        assertEquals("y-x:z", named.format(new Object[] { "x", "y", "z" }));
        ListLookupCompiledFormatter listed = new ListLookupCompiledFormatter("{1}{0}");
        assertEquals("ba", listed.format(Arrays.asList("a", "b")));
    }
}
