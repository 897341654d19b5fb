/*
 * Turns command objects into bytes and bytes back into command objects, picking the format class
 * by its code. encodeMessage relies on the caller's messageType to choose the cast. decodeMessage
 * reads the code from the first byte, creates a fresh format object and lets it parse the whole
 * array. Both catch every exception, log it under "Communications" and return null, so callers see
 * null for a bad code, a wrong cast or a failed parse.
 */
package com.zenrator.core.communications.common;

import com.zenrator.util.Log;

/**
 * Defines the ways in which the class uses to encode and decode the message
 * objects given below.
 */
public class MessageParsingInterface implements MessageParsingConstants
{

	/**
	 * Returns the code byte as a signed int, or -1 for a null array.
	 */
	public static int getMessageType(byte[] message)
	{
		if (message == null)
		{
			return -1;
		}

		return message[0];
	}

	public static String[] getSupportedMessageFormats()
	{
		return SUPPORTED_MSG_FORMATS;
	}


	/**
	 * return an Byte array which can then be transported as a message
	 */
	public static byte[] encodeMessage (CommandMessageFormat cmf,
					int messageType)
					throws InvalidMessageCodeException
	{
		try
		{
			if (cmf == null)
				return null;

			// message types 0-13 follow the order of SUPPORTED_MSG_FORMATS;
			// 23 is the install request carrying IP addresses
			switch (messageType)
			{
			case 0:
				// The cast follows messageType, not the object's own code. An
				// InstallRequestWithIPMsgFormat passed with type 0 passes this cast and, through
				// its override, still encodes a code-23 message. An unrelated class throws
				// ClassCastException, which is caught and logged.
				InstallRequestMsgFormat irmf = (InstallRequestMsgFormat)cmf;
				return irmf.encodeCommandMessage();

			case 23:
				InstallRequestWithIPMsgFormat irwipmf = (InstallRequestWithIPMsgFormat)cmf;
				return irwipmf.encodeCommandMessage();

			case 1:
				InstallReplyMsgFormat irmfx = (InstallReplyMsgFormat)cmf;
				return irmfx.encodeCommandMessage();

			case 2:
				MoveChildMsgFormat mcmf = (MoveChildMsgFormat)cmf;
				return mcmf.encodeCommandMessage();

			case 3:
				AddRequestMsgFormat armf = (AddRequestMsgFormat)cmf;
				return armf.encodeCommandMessage();

			case 4:
				AddReplyMsgFormat armfx = (AddReplyMsgFormat)cmf;
				return armfx.encodeCommandMessage();

			case 5:
				DeleteNodeMsgFormat dnmf = (DeleteNodeMsgFormat)cmf;
				return dnmf.encodeCommandMessage();

			case 6:
				ChangeCertificateMsgFormat ccmf = (ChangeCertificateMsgFormat)cmf;
				return ccmf.encodeCommandMessage();

			case 7:
				SignRequestMsgFormat srmf = (SignRequestMsgFormat)cmf;
				return srmf.encodeCommandMessage();

			case 8:
				SignReplyMsgFormat srmfx = (SignReplyMsgFormat)cmf;
				return srmfx.encodeCommandMessage();

			case 9:
				MakeCertificateRequestMsgFormat mcrmf =
					(MakeCertificateRequestMsgFormat)cmf;
				return mcrmf.encodeCommandMessage();

			case 10:
				AddChildToPeerGroupMsgFormat actpgmf =
					(AddChildToPeerGroupMsgFormat)cmf;
				return actpgmf.encodeCommandMessage();

			case 11:
				RemoveChildFromPeerGroupMsgFormat rcfpgmf =
					(RemoveChildFromPeerGroupMsgFormat)cmf;
				return rcfpgmf.encodeCommandMessage();

			case 12:
				ChangeCertificateOfGroupMemberMsgFormat ccogmmf =
					(ChangeCertificateOfGroupMemberMsgFormat)cmf;
				return ccogmmf.encodeCommandMessage();

			case 13:
				DeleteChildPeerGroupMsgFormat dcpgmf =
					(DeleteChildPeerGroupMsgFormat)cmf;
				return dcpgmf.encodeCommandMessage();


			// This is caught by the handler below, so an unknown type is logged and returned as
			// null instead of reaching the caller.
			default:
				throw new InvalidMessageCodeException ("Invalid Message Code obtained ");

			}
		}
		catch (Exception e)
		{
			Log.exception("Communications", e);
		}

		return null;
	}


	/**
	 * decode the message given as a byte[] and initialize the message object
	 */
	public static CommandMessageFormat decodeMessage (byte[] cmdMessage)
					throws InvalidMessageCodeException
	{
		try
		{
			if (cmdMessage == null)
				return null;


			// Switches on the raw signed byte, so any first byte outside the cases, negative ones
			// included, falls to default; an empty array throws, is caught and gives null.
			switch (cmdMessage[0])
			{
			case 0:
				InstallRequestMsgFormat irmf =
					new InstallRequestMsgFormat();
				// Each decoder gets the whole array, code byte included, and checks that byte
				// again; a null from it is returned unchanged.
				return irmf.decodeCommandMessage (cmdMessage);

		case 23:
			// Declared as the parent type, but the call runs the subclass's decode for the code-23
			// layout.
			InstallRequestMsgFormat irwipmf =
				new InstallRequestWithIPMsgFormat();
			return irwipmf.decodeCommandMessage (cmdMessage);

			case 1:
				InstallReplyMsgFormat irmfx =
					new InstallReplyMsgFormat();
				return irmfx.decodeCommandMessage (cmdMessage);

			case 2:
				MoveChildMsgFormat mcmf = new MoveChildMsgFormat();
				return mcmf.decodeCommandMessage (cmdMessage);

			case 3:
				AddRequestMsgFormat armf = new AddRequestMsgFormat();
				return armf.decodeCommandMessage (cmdMessage);

			case 4:
				AddReplyMsgFormat armfx = new AddReplyMsgFormat();
				return armfx.decodeCommandMessage (cmdMessage);

			case 5:
				DeleteNodeMsgFormat dnmf = new DeleteNodeMsgFormat();
				return dnmf.decodeCommandMessage (cmdMessage);

			case 6:
				ChangeCertificateMsgFormat ccmf =
					new ChangeCertificateMsgFormat();
				return ccmf.decodeCommandMessage (cmdMessage);

			case 7:
				SignRequestMsgFormat srmf = new SignRequestMsgFormat();
				return srmf.decodeCommandMessage (cmdMessage);

			case 8:
				SignReplyMsgFormat srmfx = new SignReplyMsgFormat();
				return srmfx.decodeCommandMessage (cmdMessage);

			case 9:
				MakeCertificateRequestMsgFormat mcrmf =
					new MakeCertificateRequestMsgFormat();
				return mcrmf.decodeCommandMessage (cmdMessage);

			case 10:
				AddChildToPeerGroupMsgFormat actpgmf =
					new AddChildToPeerGroupMsgFormat();
				return actpgmf.decodeCommandMessage (cmdMessage);

			case 11:
				RemoveChildFromPeerGroupMsgFormat rcfpgmf =
					new RemoveChildFromPeerGroupMsgFormat();
				return rcfpgmf.decodeCommandMessage (cmdMessage);

			case 12:
				ChangeCertificateOfGroupMemberMsgFormat ccogmmf =
					new ChangeCertificateOfGroupMemberMsgFormat();
				return ccogmmf.decodeCommandMessage (cmdMessage);

			case 13:
				DeleteChildPeerGroupMsgFormat dcpgmf =
					new DeleteChildPeerGroupMsgFormat();
				return dcpgmf.decodeCommandMessage (cmdMessage);


			default:
				// Like exceptions thrown by decoders such as DeleteNodeMsgFormat, this is caught
				// and logged below, so the method returns null.
				throw new InvalidMessageCodeException (" Invalid Message Code Obtained ");
			}
		}
		catch (Exception e)
		{
			Log.exception("Communications", e);
		}

		return null;
	}
}
