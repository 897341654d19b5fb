/*
 * Builds a RIP-traffic-audit alert record. The constructor gives each instance its own 21-slot,
 * all-null array and fills the inherited header fields, with the insertion IP set only when a node
 * instance exists. It then computes the unique id and sets event classification bytes at positions
 * 0 through 5. No fields or accessors are added.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

public class RIPTrafficAudit extends RoutingTrafficAudit {

        /**
         * Human-readable name: RIPTrafficAudit
         */
        public static final String NAME = "RIPTrafficAudit";
        public static final int NUMBER_OF_FIELDS = 21;
        private static java.util.ArrayList initialData;

        static {
            initialData = new java.util.ArrayList(NUMBER_OF_FIELDS);

            for (int i = 0; i < NUMBER_OF_FIELDS; ++i) {
                initialData.add(null);
            }
        }

        public RIPTrafficAudit(String tool) {
            super();
            // Per-instance copy of the 21-null template, replacing the array left by the parent
            // constructor.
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
            setEvent(1, (byte) 3);
            setEvent(2, (byte) 3);
            setEvent(3, (byte) 1);
            setEvent(4, (byte) 3);
            setEvent(5, (byte) 1);

        }

        /**
         * Runs only the parent's bare constructor and leaves the array and header untouched.
         */
        protected RIPTrafficAudit() {
            super();
        }


}
