/*
 * Builds a port-scan alert record. The constructor gives the instance its own 21-slot, all-null
 * field array and fills the inherited header fields: the detection IP, the insertion IP when a
 * node instance exists, both times from one timestamp, the severity and the tool alias. It then
 * computes the unique id and writes event classification bytes at positions 0 through 8. It adds
 * no fields or accessors of its own.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

public class PortScan extends CoreScan {

        /**
         * Human-readable name: PortScan
         */
        public static final String NAME = "PortScan";
        public static final int NUMBER_OF_FIELDS = 21;
        private static java.util.ArrayList initialData;

        static {
            initialData = new java.util.ArrayList(NUMBER_OF_FIELDS);

            for (int i = 0; i < NUMBER_OF_FIELDS; ++i) {
                initialData.add(null);
            }
        }

        public PortScan(String tool) {
            super();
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
            setEvent(2, (byte) 3);
            setEvent(3, (byte) 2);
            setEvent(4, (byte) 1);
            setEvent(5, (byte) 2);
            setEvent(6, (byte) 3);
            setEvent(7, (byte) 2);
            setEvent(8, (byte) 4);

        }

        /**
         * Only runs the parent's no-argument constructor; no array copy and no header setup happen
         * here.
         */
        protected PortScan() {
            super();
        }


}
