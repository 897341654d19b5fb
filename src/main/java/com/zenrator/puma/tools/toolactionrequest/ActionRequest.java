/*
 * Contract for a named tool action that has a display name, incident data and named parameters and
 * can be turned into a Udl tree. The constants fix the Udl element and attribute names, which
 * ActionRequestImpl and ActionRequestParam share so that writing and reading use the same keys,
 * and they also list the known tool action names.
 */
package com.zenrator.puma.tools.toolactionrequest;

import com.zenrator.util.udl.Udl;

import java.util.Vector;

public interface ActionRequest
{

   public String UDL_NAME= 
      "ActionRequest";
   public String UDL_ACTION_NAME_ATTRIB =
      "actionname";
   public String UDL_ACTION_DISP_NAME_ATTRIB =
      "displayname";
   public String UDL_ACTION_INCIDENT_DATA_ATTRIB =
      "incidentdata";

   public String UDL_PARAM_NAME =
      "ActionRequestParam";
   public String UDL_PARAM_NAME_ATTRIB = 
      "name";
   public String UDL_PARAM_DISP_NAME_ATTRIB =
      "dispname";
   public String UDL_PARAM_REPORT_ATTRIB =
      "report";

   // tool action names
   public String SHUTDOWN_MACHINE =
      "ShutdownMachine";

   public String RESTART_MACHINE =
      "RestartMachine";

   public String DISABLE_NETWORKING =
      "DisableNetworking";
      
   public String DISABLE_ACCOUNT =
      "DisableAccount";

   public String BLOCK_IP =
      "BlockIP";

   public String BLOCK_PORT =
      "BlockPort";

   /**
    * Each parameter carries a value, a display name, and a report flag that isReportParameter
    * reads back.
    */
   public void addParameter (String name,
                             String value,
                             String dispName,
                             boolean report);

   public String getName ();

   public String getDispName ();

   public void setDispName (String dispName);

   public Vector<String> getIncidentData ();

   public void setIncidentData (Vector<String> incidentData);

   public String[] getParameterNames ();

   public boolean isReportParameter (String paramName);

   public String[] getParameterValues ();

   public String getParameterValue (String paramName);

   public String getParamDispName (String paramName);

   public Udl toUdl ();

}
