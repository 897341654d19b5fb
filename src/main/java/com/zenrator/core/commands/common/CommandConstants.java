/*
 * Holds constants shared by command execution: a finished-command token, a default agent
 * identifier and a no-agent sentinel. GSACommands adds a message identifier, a delimiter, two
 * status codes and five message-type codes.
 */
package com.zenrator.core.commands.common;

public class CommandConstants
{
   public static final String TOKEN_COMMAND_FINISHED  = "@@COMMAND_FINISHED@@";
   public static final String DEFAULT_COMMAND_EXEC_AGENT_ID = "DEFAULT_COMMAND_EXEC_AGENT_ID";
   public static final int NO_AGENT = -1;
   
   public class GSACommands
   {
      public static final String IDENTIFIER = "cmd";
      public static final String DELIMITER = ";";

      public static final int SUCCESS            = 0;
      public static final int FAILURE            = 1;

      /**
       * Message-type codes run from 0 to 4, separate from the SUCCESS and FAILURE status codes
       * above even where the values coincide.
       */
      public static final int COMMAND_RESULT     = 0;
      public static final int COMMAND_EXEC_CAPABLE_AGENTS = 1;
      public static final int COMMAND_EXEC_DEFAULT_AGENT  = 2;
      public static final int EXECUTE_COMMAND    = 3;
      public static final int CANCEL_COMMAND     = 4;
   }
}
