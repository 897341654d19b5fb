/*
 * Holds one command transaction: an id, a Command, an optional array of string parameters and an
 * optional raw byte payload, plus a structure version fixed at 1. CommandTrxSerializer writes
 * these fields to a ByteBuffer and, when reading them back, rejects a first int that does not
 * match this version.
 */
package com.zenrator.core.commands.common;

import com.zenrator.util.CvsInfo;

public class CommandTransaction
{
   public static final CvsInfo VERSION = new CvsInfo("$Id: CommandTransaction.java 23873 2011-03-14 18:40:48Z jdoe $");
   
   private static final int STRUCTURE_VERSION_VALUE_1 = 1;        
   /**
    * Final per instance and set only by the constructor, so every instance reports version 1; the
    * serializer writes it first and checks it on read.
    */
   public final int STRUCTURE_VERSION;
   
   
   public CvsInfo version() { return VERSION; }
   
   private int _id                  = 0;
   protected String[] _params       = null;
   protected byte[] _data           = null;
   protected Command _command       = null;
   
   public CommandTransaction()
   {
      STRUCTURE_VERSION = STRUCTURE_VERSION_VALUE_1;
   }
   
   public void setId(int id)
   {
      _id = id;
   }
   
   public int getId()
   {
      return _id;
   }
   
   public void setCommand (Command c)
   {
      _command = c;
   }
   
   public Command getCommand ()
   {
      return _command;
   }
   
   public void setParams (String[] params)
   {
      _params = params;
   }
   
   public String[] getParams()
   {
      return _params;
   }
   
   public void setData (byte[] data)
   {
      _data = data;
   }
   
   public byte[] getData()
   {
      return _data;
   }
   
   @Override
   public String toString()
   {
      StringBuilder s = new StringBuilder();
      s.append("id=");
      s.append(_id);
      s.append("\ncommand=");
      s.append(_command);
      s.append("\nparams=[");
      if(_params != null)
      {
         for(String p : _params)
         {
            s.append(p);
            // Every parameter is followed by a comma, the last one included, so params a and b
            // print as [a,b,].
            s.append(",");
         }
      }
      s.append("]");
      s.append("\ndata=");
      // Payload bytes are decoded with the platform default charset for display only, so binary
      // data may print as unreadable characters.
      if(_data != null)
         s.append(new String(_data));
      
      return s.toString();
   }

   
}
