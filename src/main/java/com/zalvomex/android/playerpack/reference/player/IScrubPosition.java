package com.zalvomex.android.playerpack.reference.player;

// Scrub time retriever interface

public interface IScrubPosition {
	/**
	 * Implementations supply the position to a player through IMediaPlayer.setScrubPosRetriever.
	 */
	public abstract int getScrubPosition();	
}
