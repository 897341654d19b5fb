/*
 * One named parameter of a tool action, holding a value, a display name and a report flag, and
 * convertible to and from a Udl element. toUdl stores the name, display name and report flag as
 * attributes and the value as the element's data, the same places the Udl constructor reads them
 * from.
 */
package com.zenrator.puma.tools.toolactionrequest;

import com.zenrator.util.udl.Udl;

public class ActionRequestParam
{

   private String _name =
      null;

   private String _value =
      null;

   private String _dispName =
      null;

   private boolean _reportParam =
      false;

   /**
    * Leaves every field at its default: null strings and a false report flag.
    */
   public ActionRequestParam ()
   {

      super();

   }

   public ActionRequestParam (String name,
                              String value,
                              String dispName,
                              boolean report)
   {

      _name = name;
      _value = value;
      _dispName = dispName;
      _reportParam = report;

   }

   /**
    * A null Udl or a missing attribute leaves the matching field null, and the report flag false.
    */
   public ActionRequestParam (Udl udl)
   {

      if(null != udl)
      {

         Udl attrib = udl.getAttribute(ActionRequest.UDL_PARAM_NAME_ATTRIB);

         if(null != attrib)
         {
            _name = attrib.getDataAsString();
         }

         attrib = udl.getAttribute(ActionRequest.UDL_PARAM_DISP_NAME_ATTRIB);
         if(null != attrib)
         {
            _dispName = attrib.getDataAsString();
         }

         attrib = udl.getAttribute(ActionRequest.UDL_PARAM_REPORT_ATTRIB);
         if(null != attrib)
         {
            _reportParam = attrib.getDataAsBoolean();
         }

         // The value comes from the element's own data, not from an attribute.
         _value = udl.getDataAsString();

      }

   }

   public Udl toUdl ()
   {

      Udl udl = new Udl(ActionRequest.UDL_PARAM_NAME);
      udl.addAttribute(ActionRequest.UDL_PARAM_NAME_ATTRIB, _name);
      udl.addAttribute(ActionRequest.UDL_PARAM_DISP_NAME_ATTRIB, _dispName);
      udl.addAttribute(ActionRequest.UDL_PARAM_REPORT_ATTRIB, _reportParam);

      udl.setData(_value);

      return(udl);

   }

   public void setName (String name)
   {
      _name = name;
   }

   public void setValue (String value)
   {
      _value = value;
   }

   public String getDisplayName ()
   {
      return(_dispName);
   }

   /**
    * Sets the name and value together and leaves the display name and report flag unchanged.
    */
   public void setData (String name, String value)
   {

      _name = name;
      _value = value;

   }

   public String getName ()
   {
      return(_name);
   }

   public boolean isReportParam ()
   {
      return(_reportParam);
   }

   public String getValue ()
   {
      return(_value);
   }

}
