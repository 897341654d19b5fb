/*
 * Extends the process-audit record with an EventMessage slot at index 16, for
 * ProcessAudit.NUMBER_OF_FIELDS + 1 = 17 fields. This is the same layout as ProcessInfo, and the
 * two differ only in event byte 4, which is 3 here and 4 there. The constructor repeats the whole
 * setup, because super() reaches only ProcessAudit's bare constructor, and it picks up severity 4
 * from ProcessAudit's _severity.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

public class ProcessWarning extends ProcessAudit {

        /**
         * Human-readable name: ProcessWarning
         */
        public static final String NAME = "ProcessWarning";
        public static final int NUMBER_OF_FIELDS = ProcessAudit.NUMBER_OF_FIELDS + 1;
        private static java.util.ArrayList initialData;
        public static final String EventMessage = "EventMessage";

        static {
            initialData = new java.util.ArrayList(NUMBER_OF_FIELDS);

            for (int i = 0; i < NUMBER_OF_FIELDS; ++i) {
                initialData.add(null);
            }
        }

        public ProcessWarning(String tool) {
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
            setEvent(4, (byte) 3);

        }

        protected ProcessWarning() {
            super();
        }

        public final void setEventMessage(String _d) {
            // Rejected values are logged under "Alert" and dropped without notice to the caller.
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
