/*
 * Builds a process-audit alert record with 16 field slots and a severity of its own. The public
 * constructor installs a fresh all-null copy of the template, fills the inherited header fields,
 * computes the unique id and sets event bytes 0 to 3. Four text fields occupy the top slots in
 * reverse order of declaration, from ProcessID at 12 up to SourceLogonID at 15. Subclasses come in
 * through the protected no-argument constructor and repeat the setup with their own larger arrays.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

public class ProcessAudit extends ResourceAudit {

        /**
         * Human-readable name: ProcessAudit
         */
        public static final String NAME = "ProcessAudit";
        public static final int NUMBER_OF_FIELDS = 16;
        private static java.util.ArrayList initialData;
        public static final String SourceLogonID = "SourceLogonID";
        public static final String SourceDomain = "SourceDomain";
        public static final String SourceAccount = "SourceAccount";
        public static final String ProcessID = "ProcessID";

        static {
            initialData = new java.util.ArrayList(NUMBER_OF_FIELDS);

            for (int i = 0; i < NUMBER_OF_FIELDS; ++i) {
                initialData.add(null);
            }
        }

        /**
         * Hides any inherited field named _severity, so this constructor, and those of subclasses
         * that declare none of their own, pass 4 to setSeverity. It is assigned during class
         * initialization, before any constructor can run.
         */
        protected static Integer _severity =
                new Integer(4);

        public ProcessAudit(String tool) {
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

        }

        /**
         * Only runs the parent's no-argument constructor. ProcessInfo, ProcessStart, ProcessStop
         * and ProcessWarning call this and then build their own array and header, so the 16-slot
         * setup above never runs for them.
         */
        protected ProcessAudit() {
            super();
        }

        public final void setSourceLogonID(String _d) {
            // A DataExceededException from setData is logged and swallowed, so the caller cannot
            // tell the value was rejected.
            try {
                setData(15, _d);     // SourceLogonID
            } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
                Log.exception("Alert", e);
            }
        }

        public final void setSourceDomain(String _d) {
            try {
                setData(14, _d);     // SourceDomain
            } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
                Log.exception("Alert", e);
            }
        }

        public final void setSourceAccount(String _d) {
            try {
                setData(13, _d);     // SourceAccount
            } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
                Log.exception("Alert", e);
            }
        }

        public final void setProcessID(String _d) {
            try {
                setData(12, _d);     // ProcessID
            } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
                Log.exception("Alert", e);
            }
        }


        /* Field Retrivals */

        public final String _getSourceLogonID() {
            return (String) getData(15);
        }

        public final String _getSourceDomain() {
            return (String) getData(14);
        }

        public final String _getSourceAccount() {
            return (String) getData(13);
        }

        public final String _getProcessID() {
            return (String) getData(12);
        }


}
