/*
 * Builds a printer-access alert record. The constructor gives each instance a fresh 21-slot array
 * of nulls and fills the inherited header fields, setting the insertion IP only when a node
 * instance exists and both times from the same timestamp. It then computes the unique id and sets
 * event bytes at positions 0 through 7. It has no fields or accessors beyond those inherited.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

public class PrinterAccess extends ApplicationAccess {

        /**
         * Human-readable name: PrinterAccess
         */
        public static final String NAME = "PrinterAccess";
        public static final int NUMBER_OF_FIELDS = 21;
        private static java.util.ArrayList initialData;

        static {
            initialData = new java.util.ArrayList(NUMBER_OF_FIELDS);

            for (int i = 0; i < NUMBER_OF_FIELDS; ++i) {
                initialData.add(null);
            }
        }

        public PrinterAccess(String tool) {
            super();
            // A per-instance copy of the 21-null template, replacing whatever array the parent
            // constructor assigned.
            data = initialData.toArray();

            setDetectionIP(detectingMachine);

            final ComNodeInfo nodeInfo = ComNodeInfo.getInstance();
            if (nodeInfo != null) {
                setInsertionIP(Integer.toString(nodeInfo.getMyUniqueId()));
            }
            setInsertionTime(timestamp);
            setDetectionTime(timestamp);
            setSeverity(_severity);
            setToolAlias(tool);
            setUniqueId(computeUniqueId());

            // Event classification codes
            setEvent(0, (byte) 1);
            setEvent(1, (byte) 1);
            setEvent(2, (byte) 1);
            setEvent(3, (byte) 2);
            setEvent(4, (byte) 1);
            setEvent(5, (byte) 1);
            setEvent(6, (byte) 1);
            setEvent(7, (byte) 5);

        }

        /**
         * Runs only the parent's bare constructor, leaving array setup and header fields to the
         * caller.
         */
        protected PrinterAccess() {
            super();
        }


}
