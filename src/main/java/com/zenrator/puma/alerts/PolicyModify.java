/*
 * Builds a policy-modification alert record whose fields live in a per-instance Object array of 19
 * slots, all null at first. The public constructor installs that array and fills the inherited
 * header fields. It then computes the unique id and sets event bytes 0 to 4. Afterwards callers
 * fill the one extra text slot, index 18, the last valid index, through setChangeDetails and read
 * it back with _getChangeDetails.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

public class PolicyModify extends PolicyAccess {

        /**
         * Human-readable name: PolicyModify
         */
        public static final String NAME = "PolicyModify";
        public static final int NUMBER_OF_FIELDS = 19;
        /**
         * Template of 19 nulls, built once when the class loads. toArray returns a new array on
         * each call, so every alert gets its own slots and a write to one never shows in another.
         */
        private static java.util.ArrayList initialData;
        public static final String ChangeDetails = "ChangeDetails";

        static {
            initialData = new java.util.ArrayList(NUMBER_OF_FIELDS);

            for (int i = 0; i < NUMBER_OF_FIELDS; ++i) {
                initialData.add(null);
            }
        }

        public PolicyModify(String tool) {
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
            setEvent(2, (byte) 5);
            setEvent(3, (byte) 1);
            setEvent(4, (byte) 1);

        }

        protected PolicyModify() {
            super();
        }

        public final void setChangeDetails(String _d) {
            // A DataExceededException from setData is logged under the "Alert" tag and swallowed,
            // so the caller gets no sign that the value was rejected.
            try {
                setData(18, _d);     // ChangeDetails
            } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
                Log.exception("Alert", e);
            }
        }


        /* Field Retrivals */

        public final String _getChangeDetails() {
            return (String) getData(18);
        }


}
