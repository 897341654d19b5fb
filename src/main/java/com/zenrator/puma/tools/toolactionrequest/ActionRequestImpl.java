/*
 * Implements ActionRequest with a name, a display name, incident data and an ordered list of
 * ActionRequestParam objects, and converts to and from a Udl tree. toUdl writes three attributes
 * and one element per parameter, which is the shape the Udl constructor reads. The parameter list
 * stays null until a parameter is added, getParameters is called, or a Udl with elements is read,
 * and each read method treats a null list as having no parameters.
 */
package com.zenrator.puma.tools.toolactionrequest;

import com.zenrator.util.udl.Udl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class ActionRequestImpl
   implements ActionRequest
{

   private String _aName =
      null;

   private String _dispName =
      null;
   
   private Vector<String> _incidentData =
      null;
   
   /**
    * Raw list whose entries are cast to ActionRequestParam wherever they are read.
    */
   private List _aParams =
      null;

   public ActionRequestImpl ()
   {
      super();
   }

   /**
    * Stores the given Vector itself, so later changes the caller makes to it show in
    * getIncidentData.
    */
   public ActionRequestImpl (String name,
                             String dispName,
                             Vector<String> incidentData)
   {
      
      _aName = name;
      _dispName = dispName;
      _incidentData = incidentData;
      
   }

   /**
    * A null Udl leaves every field null, and a missing attribute leaves its own field null.
    */
   public ActionRequestImpl (Udl udl)
   {

      if(null != udl)
      {

         Udl attrib = udl.getAttribute(UDL_ACTION_NAME_ATTRIB);
         if(null != attrib)
         {
            _aName = attrib.getDataAsString();
         }

         attrib = udl.getAttribute(UDL_ACTION_DISP_NAME_ATTRIB);
         if(null != attrib)
         {
            _dispName = attrib.getDataAsString();
         }
         
         attrib = udl.getAttribute(UDL_ACTION_INCIDENT_DATA_ATTRIB);
         if(null != attrib)
         {
            
            // Copies items one by one so that only String entries are kept; for example, items
            // ["a", 5, "b"] give incident data ["a", "b"].
            Vector incidentItems = attrib.getDataAsVector();
            
            if(null != incidentItems)
            {
               int ii;
               _incidentData = new Vector<String>(incidentItems.size());

               for(ii = 0; incidentItems.size() > ii; ii++)
               {
                  try
                  {
                     _incidentData.add((String)incidentItems.get(ii));
                  }
                  catch(ClassCastException cce)
                  {
                     // non-string items are skipped
                  }
               }
            }
         }

         // Every child element becomes a parameter, in enumeration order, whatever the element's
         // name.
         Enumeration elements = udl.getElements();

         // The list is created only when at least one element exists, so a Udl without elements
         // leaves _aParams null.
         if(elements.hasMoreElements())
         {
            lazyInitParams();
         }

         while(elements.hasMoreElements())
         {
            Udl elem = (Udl)elements.nextElement();

            _aParams.add(new ActionRequestParam(elem));
         }

      }

   }

   /**
    * Linear search that returns the value of the first parameter with a matching name, so with
    * duplicate names the earlier one wins. Null entries are skipped, and a null name, an empty
    * list or no match gives null.
    */
   public String getParameterValue (String paramName)
   {

      String retval = null;

      if(null == _aParams || null == paramName)
      {
         return(retval);
      }

      for(int ii = 0; ii < _aParams.size(); ii++)
      {
         ActionRequestParam param = (ActionRequestParam)_aParams.get(ii);
         if(null == param || false == paramName.equals(param.getName()))
         {
            continue;
         }

         retval = param.getValue();
         break;
      }

      return(retval);

   }

   /**
    * Uses the same first-match search as getParameterValue but returns the display name.
    */
   public String getParamDispName (String paramName)
   {

      String retval = null;

      if(null == _aParams || null == paramName)
      {
         return(retval);
      }

      for(int ii = 0; ii < _aParams.size(); ii++)
      {
         ActionRequestParam param = (ActionRequestParam)_aParams.get(ii);
         if(null == param || false == paramName.equals(param.getName()))
         {
            continue;
         }

         retval = param.getDisplayName();
         break;
      }

      return(retval);

   }

   /**
    * Passes the name, display name and incident data to addAttribute as they are, null included,
    * then appends one element per parameter in list order.
    */
   public Udl toUdl ()
   {

      Udl udl = new Udl(UDL_NAME);
      udl.addAttribute(UDL_ACTION_NAME_ATTRIB, _aName);
      udl.addAttribute(UDL_ACTION_DISP_NAME_ATTRIB, _dispName);
      udl.addAttribute(UDL_ACTION_INCIDENT_DATA_ATTRIB, _incidentData);

      ActionRequestParam param;
      int size =
         (null != _aParams ? 
          _aParams.size() :
          0);

      for(int ii = 0; ii < size; ii++)
      {
         param = (ActionRequestParam)_aParams.get(ii);
         udl.addElement(param.toUdl());
      }

      return(udl);

   }

   /**
    * A null name is ignored without error. Otherwise the parameter is appended, so repeated names
    * are kept and lookups find the earliest one.
    */
   public void addParameter (String name,
                             String value,
                             String dispName,
                             boolean report)
   {

      if(null != name)
      {
         lazyInitParams();         
         ActionRequestParam aparam =
            new ActionRequestParam(name, value, dispName, report);
         
         _aParams.add(aparam);
      }

   }

   /**
    * Creates the list if needed, so this never returns null. The list returned is the live one, so
    * changes made through it alter this request.
    */
   public List getParameters ()
   {

      lazyInitParams();

      return(_aParams);

   }

   /**
    * Returns names in list order, parallel to getParameterValues, or an empty array when there are
    * no parameters.
    */
   public String[] getParameterNames ()
   {

      int ii;
      int size =
         (null != _aParams ?
          _aParams.size() :
          0);
      String[] retVal = new String[size];

      for(ii = 0; ii < size; ii++)
      {
         ActionRequestParam aparam = 
            (ActionRequestParam)_aParams.get(ii);

         retVal[ii] = aparam.getName();
      }

      return(retVal);

   }

   /**
    * Returns false when the name is null, is not found, or there are no parameters; otherwise
    * returns the report flag of the first match.
    */
   public boolean isReportParameter (String paramName)
   {

      boolean retval = false;

      for(int ii = 0; null != _aParams && ii < _aParams.size(); ii++)
      {
         ActionRequestParam aparam = (ActionRequestParam)_aParams.get(ii);

         if(null == aparam || 
            null == paramName ||
            false == paramName.equals(aparam.getName()))
         {
            continue;
         }

         retval = aparam.isReportParam();
         break;
      }

      return(retval);

   }

   /**
    * Index i of this array and of getParameterNames describes the same parameter.
    */
   public String[] getParameterValues ()
   {

      int ii;
      int size =
         (null != _aParams ? 
          _aParams.size() :
          0);

      String[] retVal = new String[size];

      for(ii = 0; ii < size; ii++)
      {

         ActionRequestParam aparam = 
            (ActionRequestParam)_aParams.get(ii);

         retVal[ii] = aparam.getValue();

      }

      return(retVal);

   }

   public String getName ()
   {
      return(_aName);
   }

   public void setName (String name)
   {
      _aName = name;
   }

   public String getDispName ()
   {
      return(_dispName);
   }

   public void setDispName (String dispName)
   {
      _dispName = dispName;
   }

   public Vector<String> getIncidentData ()
   {
      return(_incidentData);
   }

   public void setIncidentData (Vector<String> incidentData)
   {
      _incidentData = incidentData;
   }

   /**
    * Leaves an existing list untouched, so parameters already added are kept.
    */
   private void lazyInitParams ()
   {

      if(null == _aParams)
      {

         _aParams = new ArrayList();

      }

   }

}
