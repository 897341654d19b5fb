package com.zenrator.core.communications.common.query;

import com.zenrator.core.communications.common.ComModule;
import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.core.communications.common.comminfo.CommInfoInterface;
import com.zenrator.core.communications.common.comminfo.ConnectionListener;
import com.zenrator.puma.communications.common.Message;

import java.util.List;

/**
 * Adapts a ComModule (the Transport Layer component) and its communication
 * information to the MessageRegistrar and MessageRouter interfaces used by
 * application layer components.
 */
public class ComAdapter implements MessageRegistrar, MessageRouter {
	/**
	 * All message registration and routing go through this ComModule.
	 */
	private final ComModule	_com;
	/**
	 * Connection state and listener queries go through this object.
	 */
	private final CommInfoInterface _comInfo;
    public ComAdapter(ComModule com1, CommInfoInterface comInfo) {
	    _com = com1;
	    _comInfo = comInfo;
	    }
        /** Method to set the message listeners for the passed in message type.
         *  @param	type	Message type.
         *  @param	ml	Listener.
         *  @return true if successfully registered.
         */
	@Override
	public boolean addListener(int	type,	MessageListener ml) {
	    // The ComModule decides whether registration succeeds, for example when the type is
	    // already taken.
	    return( _com.addListener(type, ml) );
            }
            
        /** Get the target message listener (destination).
         * This is to be only used in special cases, usually sendMessageToTarget
         * should be prefered.
         *
         * @param nodeId Id of the target message listener
         *
         **/

        public MessageListener getMessageRouteTarget(String nodeId) {
            return( _com.getMessageRouteTarget(nodeId) );
            }

        /** Method to send a message.
         *  @param	msg	Message to be sent.
         *  @param      nodeId  Node ID under which the message is routed, or null to use the message destination
         *  @return true if message successfully sent, false if there is no active connection.
         *  @throws IllegalArgumentException when trying to send a message to an invalid nodeId
         */
	@Override
	public boolean sendMessageToTarget(Message msg, String nodeId) throws IllegalArgumentException {
		// A null nodeId routes by the message's own destination.
		if (nodeId == null)
			nodeId = msg.destination;
		// The connection is checked first, so a node with no connection returns false instead of
		// throwing.
		if(false == hasActiveConnectionTo(nodeId)) {
		    return false;
		}
		MessageListener ml = getMessageRouteTarget(nodeId);
		// The node is connected but has no route target; this is treated as a caller error.
		if (ml == null)
			throw new IllegalArgumentException("Invalid nodeId: "+nodeId);
	    // Returns true once the listener accepts the message; delivery is not confirmed.
	    ml.postMessage(msg);
	    return true;
	    }
            
	@Override
        public boolean hasActiveConnectionTo(String connectionID){
            return _comInfo.hasActiveConnectionTo(connectionID);
        };

        public String getNewMessageSource(){
            return _comInfo.getNewMessageSource();
        }
            
        /**
         * Add a connection listener to the interface
         * 
         * @param listener
         * @param nodeKey
         */
	@Override
        public void addConnectionListener(ConnectionListener listener, String nodeKey){
            _comInfo.addConnectionListener(listener, nodeKey);
        }

            /**
             * Get connection listeners for a specific key
             *
             * @param nodeKey
             * @return the connection listeners registered for the key
             */
                
	@Override
            public List<ConnectionListener> getConnectionListeners(String nodeKey){
                return _comInfo.getConnectionListeners(nodeKey);
            }

            //Remove a ConnectionListener
            @Override
                public void removeConnectionListener(ConnectionListener listener){
                    _comInfo.removeConnectionListener(listener);
                }
	    }
