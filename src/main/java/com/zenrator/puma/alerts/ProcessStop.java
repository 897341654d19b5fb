/*
 * Extends the process-audit record with StopCondition at index 16 and EventMessage at index 17,
 * for ProcessAudit.NUMBER_OF_FIELDS + 2 = 18 slots. EventMessage is at 17 here, while ProcessInfo
 * and ProcessWarning keep it at 16, so code that reads slots by index must know the concrete
 * class. The constructor does its own full setup with severity 4 inherited from ProcessAudit. Its
 * event codes match ProcessAudit's at positions 0 to 3 and end with 1 at position 4.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

public class ProcessStop extends ProcessAudit {

        /**
         * Human-readable name: ProcessStop
         */
        public static final String NAME = "ProcessStop";
        public static final int NUMBER_OF_FIELDS = ProcessAudit.NUMBER_OF_FIELDS + 2;
        private static java.util.ArrayList initialData;
        public static final String EventMessage = "EventMessage";
        public static final String StopCondition = "StopCondition";

        static {
            initialData = new java.util.ArrayList(NUMBER_OF_FIELDS);

            for (int i = 0; i < NUMBER_OF_FIELDS; ++i) {
                initialData.add(null);
            }
        }

        public ProcessStop(String tool) {
            super();
            // Needs the 18-slot copy, because indices 16 and 17 do not exist in a 16-slot array.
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
            setEvent(4, (byte) 1);

        }

        protected ProcessStop() {
            super();
        }

        public final void setEventMessage(String _d) {
            // A DataExceededException is logged and swallowed, so a too-large message leaves the
            // caller uninformed.
            try {
                setData(17, _d);     // EventMessage
            } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
                Log.exception("Alert", e);
            }
        }

        public final void setStopCondition(String _d) {
            try {
                setData(16, _d);     // StopCondition
            } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
                Log.exception("Alert", e);
            }
        }


        /* Field Retrievals */

        public final String _getEventMessage() {
            return (String) getData(17);
        }

        public final String _getStopCondition() {
            return (String) getData(16);
        }


}
