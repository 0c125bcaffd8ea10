/*
 * A GL surface view that gives its drawing Surface to a listener when the surface is created or
 * changed, and null when it is destroyed.
 */
package com.zalvomex.android.playerpack.reference.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

public class TextSurfaceView  extends GLSurfaceView
{
    private ISurfaceListener mListener;
    
    public TextSurfaceView(Context context, ISurfaceListener videoSurface)
    {
        super(context);
        mListener = videoSurface;
        // Asks for a 32-bit surface format with an alpha channel.
        getHolder().setFormat(PixelFormat.RGBA_8888);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        mListener.setSurface(holder.getSurface());
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mListener.setSurface(holder.getSurface());
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Null tells the listener the old Surface can no longer be drawn to.
        mListener.setSurface(null);
    }
}
