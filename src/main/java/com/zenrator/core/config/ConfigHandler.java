/*
 * Declares the operations a remote client can call on the configuration service through Java RMI,
 * because the interface extends java.rmi.Remote. Tools are addressed by name, and configuration is
 * exchanged as Udl objects, raw Map and Vector values, or Properties. The interface holds no state
 * and sets no call order.
 */
package com.zenrator.core.config;

import com.zenrator.util.udl.Udl;

import java.rmi.Remote;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Each method declares throws Exception, which also covers the RemoteException an RMI call can
 * raise.
 */
public interface ConfigHandler extends Remote
{
   String[] help() throws Exception;

   String[] help(String arg) throws Exception;

   Vector getAllAliases() throws Exception;

   boolean startWrapper(String toolname) throws Exception;

   boolean stopWrapper(String toolname) throws Exception;

   void loadRuleset(Udl rotf) throws Exception;

   void loadAlerts(Udl rotf) throws Exception;

   boolean setToolConfig(String toolname, String property, String value)
         throws Exception;

   Udl getToolConfig(String toolname) throws Exception;

   /**
    * Takes the same argument as getToolConfig but returns a raw Map instead of a Udl.
    */
   Map getToolConfig2(String toolname) throws Exception;

   void setToolProperty(String toolname, String property, String value)
         throws Exception;

   Properties getLoggingProperties(String toolname) throws Exception;

   void registerAlias(String alias, String path) throws Exception;

   Udl getConfigurationProperties(String toolname) throws Exception;

   void removeTool(String toolname) throws Exception;

   boolean isAlive(String toolname) throws Exception;

   Map pumpStatus() throws Exception;

   void shutdown() throws Exception;

   void loadConsole() throws Exception;

   Vector getAvailableTools() throws Exception;

   void sendEmail(String sender, String recipients, String subject,
         String message, String attachment) throws Exception;

   void sendAlert() throws Exception;

   void sendAlert(String message) throws Exception;
}
