package com.zenrator.core.communications.common.legacy.datatransfer;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * The signature for the Transfer class.
 */
public interface TransferComponent
        extends TransferEndListener {

    /**
     * Manages named transfer peers. Every per-peer call takes the peer's name.
     */
    String getPeerInfo( String peerName );

    void abort();

    void abort( String peerName );

    boolean createPeer( String peerName );

    /**
     * The fileSize overload and the sticky overload below create peers with more setup than the
     * name alone.
     */
    boolean createPeer( String peerName, long fileSize );

    /**
     *
     * @param peerName
     * @param fileSize
     * @param stickyPeer whether or not this peer is sticky
     * @param parent the parent transfer component
     */
    boolean createPeer( String peerName, long fileSize, boolean stickyPeer, TransferComponent parent );

    /**
     * Remove all peers and release the resources being used.
     *
     */
    void dispose();

    /**
     *
     * @return a collection of peers
     */
    Collection<String> getPeerNames();

    boolean hasPeer( String peerName );

    String getProgressUpdate( String peerName );

    /**
     * Removes the named peer only; dispose removes all of them.
     */
    void remove( String peerName );

    /**
     *
     * @param state as reported by suspend
     */
    boolean resume( Map state );

    /**
     * Suspend all activity and return the state.
     */
    Map suspend();

    /**
     * Suspends the specified peer only.
     */
    Map suspend( String peerName );

    /**
     *
     * @param peerName
     * @param file
     * @param remoteDir
     * @param packetLen
     */
    boolean transferData( String peerName, File file, String remoteDir, int packetLen );

	/**
	 * The component is itself a TransferEndListener, so it can be chained as another component's
	 * listener.
	 */
	void setTransferEndListener( TransferEndListener listener );

	/**
	 * Reports the end of a peer's transfer with status, progress and extra info for the named
	 * receiver.
	 */
	void endTransfer( String peerName, String status, int progress, String nameToSendTo, Map additionalInfo );
	
	boolean isPeerOnline(String peerName);
	
	void setMessageSource(String source);
	
	String getMessageSource();

	int getTimescale();
	
}
