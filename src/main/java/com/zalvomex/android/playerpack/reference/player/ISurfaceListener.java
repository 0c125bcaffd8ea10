/*
 * Callback interface through which an android.view.Surface is handed to an implementer.
 */
package com.zalvomex.android.playerpack.reference.player;

// surface setter interface

public interface ISurfaceListener
{
	public abstract void setSurface(android.view.Surface surface);
}
