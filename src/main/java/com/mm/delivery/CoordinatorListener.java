package com.mm.delivery;

/**
 * Told by a PeerCoordinator when its peers change and when it has checked and stored a piece.
 */
public interface CoordinatorListener
{
	/**
	 * Both calls come while the coordinator's lock is held.
	 */
	public void peerChange(PeerCoordinator coordinator, Peer peer);

	public void pieceDownloaded(PeerCoordinator coordinator);
}
