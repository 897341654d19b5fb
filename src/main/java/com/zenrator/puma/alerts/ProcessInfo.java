/*
 * Extends the process-audit record with one EventMessage slot, giving
 * ProcessAudit.NUMBER_OF_FIELDS + 1 = 17 fields, so the new text sits at index 16, just past
 * ProcessAudit's top index 15. Because super() reaches only ProcessAudit's bare constructor, this
 * constructor does the full setup itself: a fresh array, the header fields, severity 4 from
 * ProcessAudit's _severity, the unique id and the event bytes. Its codes at positions 0 to 3 equal
 * ProcessAudit's, and position 4 is 4.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

public class ProcessInfo extends ProcessAudit {

        /**
         * Human-readable name: ProcessInfo
         */
        public static final String NAME = "ProcessInfo";
        public static final int NUMBER_OF_FIELDS = ProcessAudit.NUMBER_OF_FIELDS + 1;
        private static java.util.ArrayList initialData;
        public static final String EventMessage = "EventMessage";

        static {
            initialData = new java.util.ArrayList(NUMBER_OF_FIELDS);

            for (int i = 0; i < NUMBER_OF_FIELDS; ++i) {
                initialData.add(null);
            }
        }

        public ProcessInfo(String tool) {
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
            setEvent(1, (byte) 3);
            setEvent(2, (byte) 3);
            setEvent(3, (byte) 4);
            setEvent(4, (byte) 4);

        }

        protected ProcessInfo() {
            super();
        }

        public final void setEventMessage(String _d) {
            // A rejected value is logged under "Alert" and otherwise ignored.
            try {
                setData(16, _d);     // EventMessage
            } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
                Log.exception("Alert", e);
            }
        }


        /* Field Retrievals */

        public final String _getEventMessage() {
            return (String) getData(16);
        }


}
