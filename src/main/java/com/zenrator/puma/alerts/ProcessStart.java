/*
 * Extends the process-audit record with ParentPID and ImageFile, for ProcessAudit.NUMBER_OF_FIELDS
 * + 2 = 18 slots; ImageFile takes index 16 and ParentPID takes 17. The constructor builds its own
 * array and header, because super() reaches only ProcessAudit's bare constructor, and it inherits
 * severity 4 from ProcessAudit's _severity. Event bytes 0 to 3 repeat ProcessAudit's codes.
 * Position 4 is 2, which differs from every sibling process record here.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

public class ProcessStart extends ProcessAudit {

        /**
         * Human-readable name: ProcessStart
         */
        public static final String NAME = "ProcessStart";
        public static final int NUMBER_OF_FIELDS = ProcessAudit.NUMBER_OF_FIELDS + 2;
        private static java.util.ArrayList initialData;
        public static final String ParentPID = "ParentPID";
        public static final String ImageFile = "ImageFile";

        static {
            initialData = new java.util.ArrayList(NUMBER_OF_FIELDS);

            for (int i = 0; i < NUMBER_OF_FIELDS; ++i) {
                initialData.add(null);
            }
        }

        public ProcessStart(String tool) {
            super();
            // An array of ProcessAudit's 16 slots would have no index 16 or 17 for the fields
            // below, hence the 18-slot copy.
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
            setEvent(4, (byte) 2);

        }

        protected ProcessStart() {
            super();
        }

        public final void setParentPID(String _d) {
            // Failures in setData are logged and dropped, and the caller is not told.
            try {
                setData(17, _d);     // ParentPID
            } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
                Log.exception("Alert", e);
            }
        }

        public final void setImageFile(String _d) {
            try {
                setData(16, _d);     // ImageFile
            } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
                Log.exception("Alert", e);
            }
        }


        /* Field Retrievals */

        public final String _getParentPID() {
            return (String) getData(17);
        }

        public final String _getImageFile() {
            return (String) getData(16);
        }


}
