/*
 * Turns named actions into Windows command lines written to the session's channel: onRun matches
 * the current action name and calls one private handler, which reads its action parameters,
 * validates them and sends the command text piece by piece with send() before ending it with
 * ENDLINE. Most handlers build NET USER, NET GROUP or NET LOCALGROUP commands; others go through
 * the TNS_BIN helper with TNS_CONST as its first argument, or use fciv.exe for checksums, or
 * dsquery and dsmod for machine accounts. onStart resolves the optional checksum_db session
 * parameter into _checksumDB, which the two checksum handlers fall back to. Before wrapping a
 * value in double quotes, handlers either test it with isQuotable or replace its quotes and line
 * breaks, to keep it from ending the quoted argument or the command line. Each handler returns
 * ERROR (1), except sendPopup and detachUSBDevice, which return -2 when their required parameter
 * is missing.
 */
package com.zenrator.puma.toolactions.session;

import com.zenrator.core.FastCenter;
import com.zenrator.core.tools.toolcontroller.channel.ReadData;
import com.zenrator.core.tools.toolcontroller.session.SessionException;
import com.zenrator.core.tools.toolcontroller.session.SessionImpl;
import com.zenrator.core.tools.toolcontroller.session.SessionNoChannelException;
import com.zenrator.core.tools.toolcontroller.session.SessionReadException;
import com.zenrator.core.tools.toolcontroller.session.SessionSendException;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.File;

/**
 * Implements the SessionImpl lifecycle hooks (onLoad, onStart, onRun, onDone, onEnd, onUnload) and
 * reports its version through CvsVersionInterface.
 */
public class WindowsCommandsSession extends SessionImpl implements
	CvsVersionInterface
{
	/**
	 * Version info handed out by version() to satisfy CvsVersionInterface.
	 */
	public static final CvsInfo VERSION = new CvsInfo(
		"$Id: WindowsCommandsSession.java 23873 2011-03-14 18:40:48Z devuser $");
		
	/**
	 * Default text for disable_network when the action carries no message parameter; disableNet
	 * still replaces its quotes and line breaks before sending it.
	 */
	public static final String DISABLE_NET_MESSAGE =
		"Your network devices have been disabled by the ZenraTor security agent for intrusion prevention purposes.";

	/**
	 * Executable name sent first on the command lines built by disableNet, kill, shutdownCmd,
	 * rebootCmd, userLogoff, sendPopup and detachUSBDevice.
	 */
	private static final String TNS_BIN = "TNSWind.exe";
	/**
	 * Sent right after TNS_BIN on each of those command lines, before the subcommand word such as
	 * DISABLE or KILLID.
	 */
	private static final String TNS_CONST = "T41NW1zR";
	/**
	 * Return value of every lifecycle hook and handler here, on the paths that send a command as
	 * well as on those that reject input; only sendPopup and detachUSBDevice ever return anything
	 * else (-2).
	 */
	private static final int ERROR = 1;

	/**
	 * @return cvs version
	 */
	@Override
	public CvsInfo version()
	{
		return VERSION;
	}

	@Override
	public String module()
	{
		return "WindowsCommandSession";
	}

	/**
	 * Only read, in the handlers' debug log lines; nothing in this class assigns it, so those
	 * lines print null.
	 */
	private String _tool = null;
	/**
	 * CR LF, the Windows console line ending; each command is sent in fragments, and sending this
	 * ends the line.
	 */
	private String ENDLINE = "\r\n";

	private String _killMethod = null;
	/**
	 * Absolute session-level checksum database, set by onStart only when the file exists and is
	 * readable and writable, otherwise null. checksum and checksumVerify fall back to it when
	 * their own db parameter is absent or unusable.
	 */
	private java.io.File _checksumDB = null;

	@Override
	public int onLoad() throws SessionException
	{
		// Only logs; like the other lifecycle hooks, it returns ERROR (1).
		Log.info(this, "Windows Actions Loaded");
		return ERROR;
	}

	/**
	 * Resolves the session's checksum database, if one is configured and usable
	 *
	 * @return 1
	 */
	@Override
	public int onStart()
	{
		// checksum_db is a session parameter declared in registerSession, so it is resolved once
		// per start rather than once per action.
		String db = getSessionParam("checksum_db");
		if (db == null)
		{
			Log.debug(this, "Missing parameter: checksum_db. Checksum commands will fail.");
		}
		else
		{
			// getAbsoluteFile resolves a relative path against the working directory, so the path
			// later sent to fciv.exe is absolute.
			_checksumDB = new java.io.File(db).getAbsoluteFile();
			// Any failed check (missing, unreadable or unwritable) clears the field. The checksum
			// handlers then return ERROR unless the action supplies its own usable db.
			if (!_checksumDB.exists() || !_checksumDB.canRead() || !_checksumDB.canWrite())
			{
				Log.debug(this, new String[]{"File does not exist or cannot read/write: ", _checksumDB.getAbsolutePath(), " Checksum commands will fail without 'checksum_db' param."});
				_checksumDB = null;
			}
		}

		return ERROR;
	}

	/**
	 * Dispatches the received action to its handler
	 *
	 * @return the handler's result, 1 if the action is unknown
	 *
	 * @exception SessionException
	 */
	@Override
	public int onRun() throws SessionException
	{
		// Tests the action names in order and returns the first matching handler's result. The
		// names match those declared in registerActions one for one.
		if ( isAction("shutdown") )
		{
			return shutdownCmd();
		}
		else if ( isAction("reboot") )
		{
			return rebootCmd();
		}
		else if ( isAction("service_stop") )
		{
			return serviceStop();
		}
		else if ( isAction("service_start") )
		{
			return serviceStart();
		}
		else if ( isAction("service_restart") )
		{
			return serviceRestart();
		}
		else if ( isAction("machine_enable") )
		{
			return machineEnable();
		}
		else if ( isAction("machine_disable") )
		{
			return machineDisable();
		}
		else if ( isAction("user_enable") )
		{
			return userEnable();
		}
		else if ( isAction("user_disable") )
		{
			return userDisable();
		}
		else if ( isAction("user_enable_local") )
		{
			return userEnableLocal();
		}
		else if ( isAction("user_disable_local") )
		{
			return userDisableLocal();
		}
		else if ( isAction("user_set_password") )
		{
			return userSetPassword();
		}
		else if ( isAction("group_member_add"))
		{
			return groupMemberAdd();
		}
		else if ( isAction("group_member_remove"))
		{
			return groupMemberDelete();
		}
		else if ( isAction("group_member_local_add"))
		{
			return groupLocalMemberAdd();
		}
		else if ( isAction("group_member_local_remove"))
		{
			return groupLocalMemberDelete();
		}
		else if ( isAction("checksum"))
		{
			return checksum();
		}
		else if ( isAction("checksum_verify"))
		{
			return checksumVerify();
		}
		else if ( isAction("kill"))
		{
			return kill();
		}
		else if ( isAction("user_create"))
		{
			return createUser();
		}
		else if ( isAction("user_delete"))
		{
			return deleteUser();
		}
		else if ( isAction("group_create"))
		{
			return createGroup();
		}
		else if ( isAction("group_delete"))
		{
			return deleteGroup();
		}
		else if ( isAction("group_create_local"))
		{
			return createLocalGroup();
		}
		else if ( isAction("group_delete_local"))
		{
			return deleteLocalGroup();
		}
		else if ( isAction("disable_network"))
		{
			return disableNet();
		}
		else if ( isAction("user_logoff"))
		{
			return userLogoff();
		}
		else if ( isAction("send_popup"))
		{
			return sendPopup();
		}
		else if ( isAction("detach_usb_device"))
		{
			return detachUSBDevice();
		}
		// Reached only when no action name matched; nothing has been sent.
		return ERROR; //1
	}

	/**
	 * Disables all network devices
	 */
	private int disableNet() throws SessionSendException, SessionNoChannelException
	{
		String message = getActionParamValue("message");
		// A missing message falls back to DISABLE_NET_MESSAGE. The -m option is therefore sent
		// unless the action supplies an empty string.
		if (message == null) message = DISABLE_NET_MESSAGE;
		
		// Double quotes become single quotes, so the text cannot close the quoted -m argument
		// early; e.g. say "stop" is sent as say 'stop'.
		message = message.replaceAll("\"", "'");
		
		// Each CR or LF becomes a space, since a raw line break would end the command line partway
		// through the message.
		message = message.replaceAll("[\\r\\n]", " ");
		// Builds TNS_BIN TNS_CONST DISABLE [-m "message"] as a single line; the fragments are
		// joined on the channel and ENDLINE terminates them.
		send(TNS_BIN); send(" "); send(TNS_CONST); send(" DISABLE");
		if (message != null && message.length() > 0)
		{
			send(" -m \""); send(message); send("\"");
		}
		send(ENDLINE);
		
		return ERROR;
	}

	/**
	 * Sends NET USER "name" "password" /ADD. Any domain prefix before a backslash is dropped
	 * first, so DOM\alice is sent as "alice".
	 */
	private int createUser() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		String targetUser = getActionParamValue("user");
		// stripDomainFromUser returns an empty string for null, so the length test below also
		// covers a missing user.
		targetUser = stripDomainFromUser(targetUser);

		String targetPass = getActionParamValue("pass");

		// Rejects an empty user, a missing or empty password, or a quote or line break in either.
		// This happens before the first send, so a rejected request writes nothing to the channel.
		if (targetUser.length() < 1 || targetPass == null || (targetPass.length() < 1)
			|| !isQuotable(targetUser) || !isQuotable(targetPass))
		{
			return ERROR; //1
		}

		send("NET USER ");
		send(quote(targetUser));
		send(" ");
		send(quote(targetPass));
		send(" /ADD");
		send(ENDLINE);

		return ERROR;
	}

	/**
	 * Same user handling as createUser, but with /DELETE and no password.
	 */
	private int deleteUser() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		String targetUser = getActionParamValue("user");
		targetUser = stripDomainFromUser(targetUser);

		// Also catches a null user, because stripDomainFromUser has already turned null into an
		// empty string.
		if (targetUser.length() < 1)
		{
			return ERROR; //1
		}

		if (!isQuotable(targetUser))
		{
			return ERROR; //1
		}

		send("NET USER ");
		send(quote(targetUser));
		send(" /DELETE");
		send(ENDLINE);

		return ERROR;
	}

	/**
	 * Domain group via NET GROUP. Group names skip stripDomainFromUser, so a backslash stays in
	 * the name. The quotes are written inline instead of through quote(), which gives the same
	 * text.
	 */
	private int createGroup() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		String group = getActionParamValue("group");
		if (group == null || (group.length() < 1) || !isQuotable(group))
		{
			return ERROR; //1
		}

		send("NET GROUP \"");
		send(group);
		send("\" /ADD");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Mirror of createGroup that sends /DELETE.
	 */
	private int deleteGroup() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		String group = getActionParamValue("group");
		if (group == null || (group.length() < 1) || !isQuotable(group))
		{
			return ERROR; //1
		}

		send("NET GROUP \"");
		send(group);
		send("\" /DELETE");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Same as createGroup but uses NET LOCALGROUP, which acts on groups of the machine the command
	 * runs on.
	 */
	private int createLocalGroup() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		String group = getActionParamValue("group");
		if (group == null || (group.length() < 1) || !isQuotable(group))
		{
			return ERROR; //1
		}

		send("NET LOCALGROUP \"");
		send(group);
		send("\" /ADD");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Mirror of createLocalGroup that sends /DELETE.
	 */
	private int deleteLocalGroup() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		String group = getActionParamValue("group");
		if (group == null || (group.length() < 1) || !isQuotable(group))
		{
			return ERROR; //1
		}

		send("NET LOCALGROUP \"");
		send(group);
		send("\" /DELETE");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Builds a TNS_BIN kill command whose selector is chosen by precedence: pid over procname, and
	 * procname over appname.
	 */
	private int kill() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "kill process");
		
		String force = getActionParamValue("force");
		boolean f = force == null ? true : Boolean.valueOf(force).booleanValue();
		
		String tree = getActionParamValue("tree");
		boolean t = tree == null ? false : Boolean.valueOf(tree).booleanValue();

		String pid = getActionParamValue("pid");
		String procname = getActionParamValue("procname");
		String appname = getActionParamValue("appname");
		String targetUser = getActionParamValue("user");
		// Every supplied identifier is checked before the first send, so one bad value rejects the
		// whole request.
		if ((pid != null && !isQuotable(pid))
			|| (procname != null && !isQuotable(procname))
			|| (appname != null && !isQuotable(appname))
			|| (targetUser != null && !isQuotable(targetUser)))
		{
			return ERROR; //1
		}
		send(TNS_BIN); send(" "); send(TNS_CONST);
		
		// A non-null pid is used even when empty, while procname and appname must also be
		// non-empty; e.g. pid="" sends KILLID -I "".
		if (pid != null)
		{
			send(" KILLID");
			send(" -I "); send(quote(pid));
		}
		else if (procname != null && procname.length() > 0)
		{
			send(" KILLNAME");
			send(" -N \""); send(procname); send("\"");
		}
		else if (appname != null && appname.length() > 0)
		{
			send(" KILLAPP");
			send(" -T \""); send(appname); send("\"");
		}
		else
		{
			//invalid call
			return ERROR;
		}
		
		// The user filter is optional and goes after whichever selector was chosen, e.g. KILLNAME
		// -N "app.exe" -U "bob". Unlike the NET USER handlers, it keeps any domain prefix.
		if (targetUser != null && targetUser.length() > 0)
		{
			send(" -U " + quote(targetUser));
		}

		send(ENDLINE);
		
		return ERROR; //1
	}

	/**
	 * Picks the database in this order: the action's db parameter if it names an existing,
	 * readable and writable file, else _checksumDB, else ERROR. It then sends fciv.exe -v -xml
	 * with the quoted path.
	 */
	private int checksumVerify() throws SessionSendException, SessionNoChannelException
	{
		Log._9_task_debug(this, "verify checksums");
		String database = getActionParamValue("db");
		java.io.File f = null;
		if (database != null)
		{
			// Made absolute, so the value sent is the same path as the file just checked.
			f = new java.io.File(database).getAbsoluteFile();
			database = f.getAbsolutePath();
		}

		// f is non-null whenever database is, because both are set together above; the null test
		// short-circuits before f is touched.
		if (database == null || !f.exists() || !f.canRead() || !f.canWrite())
		{
			if (_checksumDB == null)
			{
				return ERROR; //1
			}
			database = _checksumDB.getAbsolutePath();
		}

		// Checked after the choice is made, so a fallback path taken from _checksumDB is validated
		// too.
		if (!isQuotable(database))
		{
			return ERROR; //1
		}

		send("fciv.exe -v -xml "); send(quote(database));

		send(ENDLINE);
		
		return ERROR; //1
	}

	/**
	 * Adds one file's entry to the XML database via fciv.exe -add; the database is chosen as in
	 * checksumVerify.
	 */
	private int checksum() throws SessionSendException, SessionNoChannelException
	{
		Log._9_task_debug(this, "add checksum entry");
		String targetFile = getActionParamValue("file");
		String database = getActionParamValue("db");
		
		java.io.File f = null;
		if (database != null)
		{
			f = new java.io.File(database).getAbsoluteFile();
			database = f.getAbsolutePath();
		}

		if (database == null || !f.exists() || !f.canRead() || !f.canWrite())
		{
			if (_checksumDB == null)
			{
				return ERROR; //1
			}
			database = _checksumDB.getAbsolutePath();
		}

		// f is reused here, so from this point it refers to the target file, not the database. The
		// file must exist and be readable and writable.
		if (targetFile != null)
		{
			f = new java.io.File(targetFile).getAbsoluteFile();
			targetFile = f.getAbsolutePath();
		}
		// Same short-circuit as above: a null targetFile never reaches f.exists().
		if (targetFile == null || !f.exists() || !f.canRead() || !f.canWrite())
		{
			return ERROR; //1
		}
			
		// Both paths are tested only now, after each has been made absolute.
		if (!isQuotable(targetFile) || !isQuotable(database))
		{
			return ERROR; //1
		}

		send("fciv.exe -add "); send(quote(targetFile)); send(" -xml "); send(quote(database)); send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Sends NET LOCALGROUP "group" "user" /DELETE; the user loses any domain prefix, e.g. DOM\bob
	 * becomes bob.
	 */
	private int groupLocalMemberDelete() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "remove localgroup member");
		String targetGroup = getActionParamValue("group");
		String targetUser = getActionParamValue("user");
		targetUser = stripDomainFromUser(targetUser);

		// targetUser cannot be null here, because stripDomainFromUser returns an empty string for
		// null.
		if (targetGroup == null || (targetGroup.length() < 1) || targetUser.length() < 1)
		{
			return ERROR; //1
		}

		if (!isQuotable(targetGroup) || !isQuotable(targetUser))
		{
			return ERROR; //1
		}

		send("NET LOCALGROUP \"");
		send(targetGroup);
		send("\" \"");
		send(targetUser);
		send("\" /DELETE");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Mirror of groupLocalMemberDelete that sends /ADD.
	 */
	private int groupLocalMemberAdd() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "add localgroup member");
		String targetGroup = getActionParamValue("group");
		String targetUser = getActionParamValue("user");
		targetUser = stripDomainFromUser(targetUser);

		if (targetGroup == null || (targetGroup.length() < 1) || targetUser.length() < 1)
		{
			return ERROR; //1
		}

		if (!isQuotable(targetGroup) || !isQuotable(targetUser))
		{
			return ERROR; //1
		}

		send("NET LOCALGROUP \"");
		send(targetGroup);
		send("\" \"");
		send(targetUser);
		send("\" /ADD");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Checks for a null or empty user both before stripping the domain and again after it.
	 */
	private int groupMemberDelete() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "remove group member");
		String targetGroup = getActionParamValue("group");
		String targetUser = getActionParamValue("user");

		if (targetGroup == null 
			|| (targetUser == null) 
			|| (targetGroup.length() < 1) 
			|| targetUser.length() < 1)
		{
			return ERROR; //1
		}

		targetUser = stripDomainFromUser(targetUser);
		// e.g. a user of DOM\ strips to an empty string and is rejected here.
		if (targetUser.length() < 1)
		{
			return ERROR; //1
		}

		if (!isQuotable(targetGroup) || !isQuotable(targetUser))
		{
			return ERROR; //1
		}

		send("NET GROUP \"");
		send(targetGroup);
		send("\" \"");
		send(targetUser);
		send("\" /DELETE");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Domain-group counterpart of groupLocalMemberAdd, using NET GROUP.
	 */
	private int groupMemberAdd() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "add group member");
		String targetGroup = getActionParamValue("group");
		String targetUser = getActionParamValue("user");
		targetUser = stripDomainFromUser(targetUser);

		if (targetGroup == null || (targetGroup.length() < 1) || targetUser.length() < 1)
		{
			return ERROR; //1
		}

		if (!isQuotable(targetGroup) || !isQuotable(targetUser))
		{
			return ERROR; //1
		}

		send("NET GROUP \"");
		send(targetGroup);
		send("\" \"");
		send(targetUser);
		send("\" /ADD");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * NET USER with a name, a password and no switch sets that account's password; both values
	 * must be non-empty and quotable.
	 */
	private int userSetPassword() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "set password using tool: " + _tool);
		String targetUser = getActionParamValue("user");
		targetUser = stripDomainFromUser(targetUser);

		String targetPass = getActionParamValue("pass");

		// targetPass is tested for null first, so length() is never called on null.
		if (targetPass == null || (targetUser.length() < 1) || (targetPass.length() < 1)
			|| !isQuotable(targetUser) || !isQuotable(targetPass))
		{
			return ERROR; //1
		}

		send("NET USER ");
		send(quote(targetUser));
		send(" ");
		send(quote(targetPass));
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * /DOMAIN makes NET USER act on the domain account; the _local variants below leave it out.
	 */
	private int userDisable() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "disable user using tool: " + _tool);
		String targetUser = getActionParamValue("user");
		targetUser = stripDomainFromUser(targetUser);
		if (targetUser.length() < 1)
		{
			return ERROR; //1
		}

		if (!isQuotable(targetUser))
		{
			return ERROR; //1
		}

		send("NET USER ");
		send(quote(targetUser));
		send(" /DOMAIN /ACTIVE:NO");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Domain counterpart of userDisable that sends /ACTIVE:YES.
	 */
	private int userEnable() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "enable user using tool: " + _tool);
		String targetUser = getActionParamValue("user");
		targetUser = stripDomainFromUser(targetUser);
		if (targetUser.length() < 1)
		{
			return ERROR; //1
		}

		if (!isQuotable(targetUser))
		{
			return ERROR; //1
		}

		send("NET USER ");
		send(quote(targetUser));
		send(" /DOMAIN /ACTIVE:YES");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Same as userDisable but without /DOMAIN.
	 */
	private int userDisableLocal() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "disable user using tool: " + _tool);
		String targetUser = getActionParamValue("user");
		targetUser = stripDomainFromUser(targetUser);
		if (targetUser.length() < 1)
		{
			return ERROR; //1
		}

		if (!isQuotable(targetUser))
		{
			return ERROR; //1
		}

		send("NET USER ");
		send(quote(targetUser));
		send(" /ACTIVE:NO");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Same as userEnable but without /DOMAIN.
	 */
	private int userEnableLocal() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "enable user using tool: " + _tool);
		String targetUser = getActionParamValue("user");
		targetUser = stripDomainFromUser(targetUser);
		if (targetUser.length() < 1)
		{
			return ERROR; //1
		}

		if (!isQuotable(targetUser))
		{
			return ERROR; //1
		}

		send("NET USER ");
		send(quote(targetUser));
		send(" /ACTIVE:YES");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Disables a computer account with dsmod. The distinguished name comes from machineDN or from
	 * a dsquery lookup of machine, and the lookup result replaces machineDN when both are given.
	 */
	private int machineDisable() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "disable machine account");
		
		String machine = getActionParamValue("machine");
		String machineDN = getActionParamValue("machineDN");
		
		// machineDN may arrive already quoted, so the value between its quotes is what must be
		// free of quotes and line breaks.
		if ((machine != null && !isQuotable(machine))
			|| (machineDN != null && !isQuotable(unquote(machineDN))))
		{
			return ERROR; //1
		}

		if (machine != null && machine.length() >= 1)
		{
			//get the machineDN
			send("set TIMEOUT=60");
			// The lookup sends set TIMEOUT=60 and the dsquery line, then waits through readMatch
			// for "<EOF>" with a 30000 ms limit.
			send(ENDLINE);
			send("dsquery computer -name "); send(quote(machine));
			send(ENDLINE);
			
			ReadData rd = new ReadData();
			readMatch("<EOF>", rd, 30000); //30sec timeout
			
			String queryOutput = rd.getData();
			
			// Keeps the output up to and including its last double quote, e.g. "CN=PC1,OU=X,DC=d"
			// followed by trailing text yields the quoted name; output with no quote returns
			// ERROR.
			int i = queryOutput.lastIndexOf("\"");
			if (i < 0)
				return ERROR; //1
			
			// i+1 keeps the closing quote in the substring; trim removes surrounding whitespace.
			machineDN = queryOutput.substring(0, i+1).trim();
			// Tested again because this value came from command output, not from the action.
			if (!isQuotable(unquote(machineDN)))
				return ERROR; //1
		}
		// Reached with neither a machine name nor a machineDN, or with an empty machineDN.
		if (machineDN == null || machineDN.length() < 1)
		{
			return ERROR; //1
		}

		// Both flags test the leading character, so an unquoted DN gets quotes on both sides,
		// while a DN already starting with a quote is sent as is.
		boolean starts = !machineDN.startsWith("\"");
		boolean ends = !machineDN.startsWith("\"");
		if (starts || ends)
		{
			machineDN = (starts ? "\"" : "") + machineDN + (ends ? "\"" : "");
		}

		// Sends dsmod computer "DN" -disabled yes.
		send("dsmod computer ");
		send(machineDN);
		send(" -disabled yes");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Same lookup and quoting as machineDisable, ending with -disabled no.
	 */
	private int machineEnable() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "enable machine account");
		
		String machine = getActionParamValue("machine");
		String machineDN = getActionParamValue("machineDN");
		
		if ((machine != null && !isQuotable(machine))
			|| (machineDN != null && !isQuotable(unquote(machineDN))))
		{
			return ERROR; //1
		}

		if (machine != null && machine.length() >= 1)
		{
			//get the machineDN
			send("set TIMEOUT=60");
			send(ENDLINE);
			send("dsquery computer -name "); send(quote(machine));
			send(ENDLINE);
			
			ReadData rd = new ReadData();
			readMatch("<EOF>", rd, 30000); //30sec timeout
			
			String queryOutput = rd.getData();
			
			int i = queryOutput.lastIndexOf("\"");
			if (i < 0)
				return ERROR; //1
			
			machineDN = queryOutput.substring(0, i+1).trim();
			if (!isQuotable(unquote(machineDN)))
				return ERROR; //1
		}
		if (machineDN == null || machineDN.length() < 1)
		{
			return ERROR; //1
		}

		boolean starts = !machineDN.startsWith("\"");
		boolean ends = !machineDN.startsWith("\"");
		if (starts || ends)
		{
			machineDN = (starts ? "\"" : "") + machineDN + (ends ? "\"" : "");
		}

		send("dsmod computer ");
		send(machineDN);
		send(" -disabled no");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Sends set TIMEOUT=30, then NET STOP, then after a fixed 5 second pause on this thread NET
	 * START for the same quoted service.
	 */
	private int serviceRestart() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "restart service using tool: " + _tool);
		String service = getActionParamValue("service");
		if (service == null || (service.length() < 1) || !isQuotable(service))
		{
			return ERROR; //1
		}

		send("set TIMEOUT=30");
		send(ENDLINE);
		
		send("NET STOP \"");
		send(service);
		send("\"");
		send(ENDLINE);
		
		// An interrupt only ends the pause early; NET START is still sent.
		try { Thread.sleep(5000); } catch (InterruptedException ie) { }
		
		send("NET START \"");
		send(service);
		send("\"");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Sends NET START "service"; the quotes keep a name with spaces as one argument.
	 */
	private int serviceStart() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "start service using tool: " + _tool);
		String service = getActionParamValue("service");
		if (service != null && !isQuotable(service))
		{
			return ERROR; //1
		}
		
		send("NET START \"");
		send(service);
		send("\"");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Counterpart of serviceStart that sends NET STOP.
	 */
	private int serviceStop() throws SessionSendException, SessionNoChannelException, SessionReadException
	{
		Log._9_task_debug(this, "stop service using tool: " + _tool);
		String service = getActionParamValue("service");
		if (service != null && !isQuotable(service))
		{
			return ERROR; //1
		}
		
		send("NET STOP \"");
		send(service);
		send("\"");
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Saves FastCenter state, then builds TNS_BIN TNS_CONST SHUTDOWN with an optional -d delay in
	 * seconds and an optional -m message.
	 */
	private int shutdownCmd() throws SessionException
	{
		Log._9_task_debug(this, "Shutdown computer using tool: " + _tool);

		FastCenter fc = FastCenter.getInstance();
		// saveState runs before anything is sent on the channel.
		fc.saveState();

		// Reads each parameter with the action name given explicitly.
		String delay = getActionParamValue("shutdown", "delay");
		String message = getActionParamValue("shutdown", "message");
		getActionParamValue("shutdown", "reboot");

		int delayI = 0;
		// A missing or non-numeric delay makes parseInt throw, and both cases fall back to 0, e.g.
		// "abc" gives 0; a delay of zero or less leaves out -d.
		try
		{
			delayI = Integer.parseInt(delay);
		}
		catch (Exception e)
		{
			delayI = 0;
		}

		send(TNS_BIN); send(" "); send(TNS_CONST); send(" SHUTDOWN");
		if (delayI > 0)
		{
			send(" -d "); send(String.valueOf(delayI));
		}
		// Same quote and line-break replacement as disableNet. An empty or missing message leaves
		// out -m.
		if (message != null && message.length() > 0)
		{
			//Workaround: replace double quotes in the message with single quotes
			//TODO: Implement quoted string escape detection ie: (\" and \\")
			message = message.replaceAll("\"", "'").replaceAll("[\\r\\n]", " ");
			
			send(" -m \""); send(message); send("\"");
		}
		send(ENDLINE);
		
		return ERROR; //1
	}

	/**
	 * Same as shutdownCmd but sends RESTART and reads its parameters under the reboot action name.
	 */
	private int rebootCmd() throws SessionException
	{
		Log._9_task_debug(this, "Reboot computer using tool: " + _tool);

		FastCenter fc = FastCenter.getInstance();
		fc.saveState();

		String delay = getActionParamValue("reboot", "delay");
		String message = getActionParamValue("reboot", "message");

		int delayI = 0;
		try
		{
			delayI = Integer.parseInt(delay);
		}
		catch (Exception e)
		{
			delayI = 0;
		}

		send(TNS_BIN); send(" "); send(TNS_CONST); send(" RESTART");
		if (delayI > 0)
		{
			send(" -d "); send(String.valueOf(delayI));
		}
		if (message != null && message.length() > 0)
		{
			//Workaround: replace double quotes in the message with single quotes
			//TODO : Implement quoted string escape detection ie: (\" and \\")
			message = message.replaceAll("\"", "'").replaceAll("[\\r\\n]", " ");
			
			send(" -m \""); send(message); send("\"");
		}
		
		send(ENDLINE);

		return ERROR; //1
	}

	/**
	 * Builds a shutdown line: -r to restart or -s to shut down, -t with the delay in seconds, and
	 * -c with the quoted message.
	 */
	private int doShutdown(int delayI, String message, boolean reboot_bool) throws SessionSendException, SessionNoChannelException
	{
		send("shutdown");
		if (reboot_bool)
			send(" -r");
		else
			send(" -s");
		send(" -t "); send(String.valueOf(delayI));
		send(" -c \"");send(message);send("\"");
		send(ENDLINE);

		return ERROR; //1
	}
	
	/**
	 * Sends TNS_BIN TNS_CONST LOGOFF and adds -U "user" only for a non-empty user; with no user
	 * the line names no target.
	 */
	private int userLogoff () throws SessionSendException, SessionNoChannelException {
		Log._9_task_debug(this, "logoff user using tool: " + _tool);
		String targetUser = getActionParamValue("user");

		if (targetUser != null && !isQuotable(targetUser))
		{
			return ERROR; //1
		}

		send(TNS_BIN); send(" "); send(TNS_CONST); send(" LOGOFF");
		if (targetUser != null && targetUser.length() > 0)
		{
			send(" -U " + quote(targetUser));
		}

		send(ENDLINE);
		
		return ERROR; //1
	}
	
	/**
	 * Returns -2 for a missing message but ERROR for a missing user. An empty message is allowed
	 * and just leaves out -m.
	 */
	private int sendPopup () throws SessionSendException, SessionNoChannelException {
		Log._9_task_debug(this, "send popup using tool: " + _tool);
		String message = getActionParamValue("message");
		String targetUser = getActionParamValue("user");

		if (message == null) {
			Log._9_task_debug(this, "Message was null");
			return -2;
		}
		if (targetUser == null) {
			Log._9_task_debug(this, "User was null or the length was 0");
			return ERROR;
		}
		if (!isQuotable(targetUser)) {
			return ERROR;
		}
		// Same quote and line-break replacement as disableNet, done before anything is sent.
		message = message.replaceAll("\"", "'").replaceAll("[\\r\\n]", " ");
		
		send(TNS_BIN); send(" "); send(TNS_CONST); send(" MSGINFO");
		
		if (message != null && message.length() > 0)
		{
			send(" -m \""); send(message); send("\"");
			Log._9_task_debug(this, "Message was: " + message);
		}
			
		// targetUser is non-null by this point; an empty user leaves out -U.
		if (targetUser != null && targetUser.length() > 0)
		{
			send(" -U " + quote(targetUser));
			Log._9_task_debug(this, "User was: " + targetUser);
		}

		Log._9_task_debug(this, "Sending final endline");
		send(ENDLINE);
		return ERROR; //1
	}
	
	/**
	 * Sends TNS_BIN TNS_CONST DISABLEUSBDEVICE followed by the quoted device, and returns -2 when
	 * device is absent.
	 */
	private int detachUSBDevice() throws SessionSendException, SessionNoChannelException 
	{
		Log._9_task_debug(this, "detach USB Device using tool: " + _tool);
		String device = getActionParamValue("device");

		if (device == null) {
			Log._9_task_debug(this, "Device was null");
			return -2;
		}
		if (!isQuotable(device)) {
			return ERROR;
		}

		send(TNS_BIN); send(" "); send(TNS_CONST); send(" DISABLEUSBDEVICE");
		// This separating space is sent even for an empty device, so that line ends in a trailing
		// space.
		send(" ");
		if (device != null && device.length() > 0)
		{
			send("\"");
			send(device);
			send("\"");
			Log._9_task_debug(this, "Device was: " + device);
		}

		Log._9_task_debug(this, "Sending final endline");
		send(ENDLINE);
		return ERROR; //1
	}

	/**
	 * No per-run cleanup; onDone, onEnd and onUnload each just return ERROR (1).
	 */
	@Override
	public int onDone() throws SessionException
	{
		return ERROR; //1
	}

	@Override
	public int onEnd() throws SessionException
	{
		return ERROR; //1
	}

	@Override
	public int onUnload() throws SessionException
	{
		return ERROR; //1
	}

	/**
	 * This session registers no tools.
	 */
	@Override
	public void registerTools()
	{
	}

	/**
	 * Declares the action names onRun handles, each with its parameters and help text. Handlers
	 * read those parameters back by the same names through getActionParamValue.
	 */
	@Override
	public void registerActions()
	{
		registerAction("shutdown", "send shutdown action");
		registerActionParam("shutdown", "delay", "delay in s before restart in seconds");
		registerActionParam("shutdown", "message", "if present, the message to show the user (if possible)");
		registerActionParam("shutdown", "reboot", "if true, restart after shutdown");

		registerAction("reboot", "send restart action");
		registerActionParam("reboot", "delay", "delay in s before restart in seconds");
		registerActionParam("reboot", "message", "if present, the message to show the user (if possible)");

		registerAction("service_stop", "halt a service");
		registerActionParam("service_stop", "service", "the name of the service");

		registerAction("service_start", "start a service");
		registerActionParam("service_start", "service", "the name of the service");

		registerAction("service_restart", "restart a service");
		registerActionParam("service_restart", "service", "the name of the service");

		registerAction("machine_enable", "enable a machine account using dsmod & dsquery (Google site:microsoft.com Windows 2003 admin pack)");
		registerActionParam("machine_enable", "machineDN", "if present, the machine distinguished name to enable");
		registerActionParam("machine_enable", "machine", "if present, machine ip or name to find and enable");

		registerAction("machine_disable", "disable a machine account using dsmod & dsquery (Google site:microsoft.com Windows 2003 admin pack)");
		registerActionParam("machine_disable", "machineDN", "machine distinguished name to disable");
		registerActionParam("machine_disable", "machine", "if present, machine ip or name to find and disable");

		registerAction("user_enable", "enable a user account");
		registerActionParam("user_enable", "user", "the user account");

		registerAction("user_disable", "disable a user account");
		registerActionParam("user_disable", "user", "the user account");

		registerAction("user_enable_local", "enable a user account");
		registerActionParam("user_enable_local", "user", "the user account");

		registerAction("user_disable_local", "disable a user account");
		registerActionParam("user_disable_local", "user", "the user account");

		registerAction("user_create", "create a new user account");
		registerActionParam("user_create", "user", "the user account");
		registerActionParam("user_create", "pass", "new account password");

		registerAction("user_delete", "delete a user account");
		registerActionParam("user_delete", "user", "the user account");

		registerAction("user_set_password", "set a user's password");
		registerActionParam("user_set_password", "user", "the user account");
		registerActionParam("user_set_password", "pass", "the user password");

		registerAction("group_member_local_add", "adds a user to a group");
		registerActionParam("group_member_local_add", "group", "the group to add a user to");
		registerActionParam("group_member_local_add", "user", "the user name to add");

		registerAction("group_member_local_remove", "removes a user from a domain group");
		registerActionParam("group_member_local_remove", "group", "the group to remove a user from");
		registerActionParam("group_member_local_remove", "user", "the user name to remove");

		registerAction("group_member_add", "adds a user to a group");
		registerActionParam("group_member_add", "group", "the group to add a user to");
		registerActionParam("group_member_add", "user", "the user name to add");

		registerAction("group_member_remove", "removes a user from a domain group");
		registerActionParam("group_member_remove", "group", "the group to remove a user from");
		registerActionParam("group_member_remove", "user", "the user name to remove");

		registerAction("group_create", "creates a new group account");
		registerActionParam("group_create", "group", "the group name");

		registerAction("group_delete", "delete a group account");
		registerActionParam("group_delete", "group", "the group name");

		registerAction("group_create_local", "creates a new group account");
		registerActionParam("group_create_local", "group", "the group name");

		registerAction("group_delete_local", "delete a group account");
		registerActionParam("group_delete_local", "group", "the group name");

		registerAction("checksum", "Uses the fciv.exe (http://support.microsoft.com/?kbid=841290) to save a checksum");
		registerActionParam("checksum", "file", "absolute file path");
		registerActionParam("checksum", "db", "database location override");

		registerAction("checksum_verify", "Uses the fciv.exe (http://support.microsoft.com/?kbid=841290) to verify a file's checksum");
		registerActionParam("checksum", "db", "database location override");

		registerAction("kill", "kill a process");
		registerActionParam("kill", "force", "if true forcibly kills the proc (/F aka -9)");
		registerActionParam("kill", "tree", "if true, kill all child processes too");
		registerActionParam("kill", "pid", "if set the process id to kill");
		registerActionParam("kill", "procname", "if set the process name to kill");
		registerActionParam("kill", "appname", "if set the application name to kill");
		registerActionParam("kill", "user", "the user account");

		registerAction("disable_network", "disable networking");
		registerActionParam("disable_network", "message", "message to display to the user");
		
		
		registerAction("send_popup", "send popup");
		registerActionParam("send_popup", "message", "message to display to the user");
		registerActionParam("send_popup", "user", "the user account");
		
		registerAction("user_logoff", "user logoff");
		registerActionParam("user_logoff", "user", "the user account");
		
		registerAction("detach_usb_device", "disable usb device");
		registerActionParam("detach_usb_device", "device", "the device we want to disable");

	}

	/**
	 * Declares the session-wide parameters read through getSessionParam; onStart reads
	 * checksum_db.
	 */
	@Override
	public void registerSession()
	{
		registerSessionParam("checksum_db", "if present the path to the checksum database");
		registerSessionParam("kill_method", "if present overrides the kill method to use");
	}
	/**
	 * True only for a non-null value with no double quote, CR or LF, the characters that could end
	 * a quoted argument or the command line; e.g. a"b fails and C:\x y passes.
	 */
	private static boolean isQuotable(String value)
	{
		return value != null && value.indexOf('"') < 0
			&& value.indexOf('\r') < 0 && value.indexOf('\n') < 0;
	}

	/**
	 * Adds quotes without escaping anything; each caller has already checked the value with
	 * isQuotable.
	 */
	private static String quote(String value)
	{
		return "\"" + value + "\"";
	}

	/**
	 * Strips one pair of surrounding quotes only when both ends have one; e.g. "CN=a" gives CN=a,
	 * while "CN=a is unchanged. A lone quote has length 1 and is returned as is.
	 */
	private static String unquote(String value)
	{
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
		{
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	/**
	 * Returns the text after the first backslash, or an empty string for null, so callers can test
	 * length() directly; e.g. DOM\alice gives alice, DOM\sub\x gives sub\x, and DOM\ gives an
	 * empty string.
	 */
	private static String stripDomainFromUser(String targetUser)
	{
		if (targetUser == null)
			return "";
		int slash = targetUser.indexOf("\\");
		if (slash > -1)
		{
			return targetUser.substring(slash + 1);
		}
		return targetUser;
	}

}
