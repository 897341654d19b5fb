/*
 * Builds an RPC-portmapper-access alert record. The constructor installs its own 21-slot array of
 * nulls, fills the inherited header fields, computes the unique id and sets event bytes at
 * positions 0 through 7. These codes match RPCPortmapperDenial's except at position 5, which is 1
 * here and 3 there. No fields or accessors are added.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

public class RPCPortmapperAccess extends RemoteProcedureAccess {

        /**
         * Human-readable name: RPCPortmapperAccess
         */
        public static final String NAME = "RPCPortmapperAccess";
        public static final int NUMBER_OF_FIELDS = 21;
        private static java.util.ArrayList initialData;

        static {
            initialData = new java.util.ArrayList(NUMBER_OF_FIELDS);

            for (int i = 0; i < NUMBER_OF_FIELDS; ++i) {
                initialData.add(null);
            }
        }

        public RPCPortmapperAccess(String tool) {
            super();
            data = initialData.toArray();

            setDetectionIP(detectingMachine);

            final ComNodeInfo nodeInfo = ComNodeInfo.getInstance();
            // When a node instance exists, its numeric id becomes the insertion IP as a decimal
            // string; otherwise that field stays unset.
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
            setEvent(6, (byte) 3);
            setEvent(7, (byte) 1);

        }

        /**
         * Calls only the parent's no-argument constructor, skipping array and header setup.
         */
        protected RPCPortmapperAccess() {
            super();
        }


}
