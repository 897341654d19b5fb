/*
 * Builds a policy-scope-change alert record held in a per-instance Object array of 22 slots. The
 * public constructor installs a fresh all-null copy of the class template, fills the inherited
 * header fields, computes the unique id and sets event bytes 0 to 4. Its codes match
 * PolicyModify's except at position 4, which is 2 here rather than 1. Four text fields sit at the
 * top of the array in reverse order of declaration: ModificationType at 18, PolicyName at 19,
 * DestinationAccountType at 20 and DestinationAccount at 21, the last valid index for 22 slots.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

public class PolicyScopeChange extends PolicyAccess {

        /**
         * Human-readable name: PolicyScopeChange
         */
        public static final String NAME = "PolicyScopeChange";
        public static final int NUMBER_OF_FIELDS = 22;
        /**
         * Private per-class template; toArray hands each alert its own array of 22 nulls.
         */
        private static java.util.ArrayList initialData;
        public static final String DestinationAccount = "DestinationAccount";
        public static final String DestinationAccountType = "DestinationAccountType";
        public static final String PolicyName = "PolicyName";
        public static final String ModificationType = "ModificationType";

        static {
            initialData = new java.util.ArrayList(NUMBER_OF_FIELDS);

            for (int i = 0; i < NUMBER_OF_FIELDS; ++i) {
                initialData.add(null);
            }
        }

        public PolicyScopeChange(String tool) {
            super();
            // Replaces the array left by the parent constructor, so every setter below writes into
            // this class's 22-slot layout.
            data = initialData.toArray();

            setDetectionIP(detectingMachine);

            final ComNodeInfo nodeInfo = ComNodeInfo.getInstance();
            // With no node instance, the insertion IP is left unset. Otherwise it holds the node's
            // numeric id as a decimal string, so 42 becomes "42".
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
            setEvent(4, (byte) 2);

        }

        protected PolicyScopeChange() {
            super();
        }


        public final void setDestinationAccount(String _d) {
            // Oversized values make setData throw DataExceededException, which is logged and
            // dropped here, so the caller is not told.
            try {
                setData(21, _d);     // DestinationAccount
            } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
                Log.exception("Alert", e);
            }
        }

        public final void setDestinationAccountType(String _d) {
            try {
                setData(20, _d);     // DestinationAccountType
            } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
                Log.exception("Alert", e);
            }
        }

        public final void setPolicyName(String _d) {
            try {
                setData(19, _d);     // PolicyName
            } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
                Log.exception("Alert", e);
            }
        }

        public final void setModificationType(String _d) {
            try {
                setData(18, _d);     // ModificationType
            } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
                Log.exception("Alert", e);
            }
        }


        /* Field Retrievals */

        public final String _getDestinationAccount() {
            // Returns null for a slot that was never written, since the array starts out all null.
            return (String) getData(21);
        }

        public final String _getDestinationAccountType() {
            return (String) getData(20);
        }

        public final String _getPolicyName() {
            return (String) getData(19);
        }

        public final String _getModificationType() {
            return (String) getData(18);
        }


}
