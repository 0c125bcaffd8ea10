/*
 * Wraps an Android MediaCodec video decoder behind synchronous, synchronized calls. create only
 * records a MediaFormat; the decoder itself is built by start, which needs both that format and a
 * Surface, and setSurface tears down any running decoder and restarts on the new surface. Callers
 * then feed compressed samples through decode, poll checkOutputBuffer for decoded frames, and
 * either copy a frame out with getOutputBuffer or release it with renderOutputBuffer.
 * mAvailableOutputBuffers tracks output indices dequeued but not yet released through
 * renderOutputBuffer.
 */
package com.zalvomex.android.playerpack.reference.player.utils;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

public class MediaCodecSimplifier {
    private static final String TAG = "MediaCodecSimplifier";
    private MediaCodec m_Decoder;
    private MediaFormat m_Format = null;
    private MediaFormat m_OutputFormat;
    private Surface m_Surface = null;
    private ByteBuffer[] m_inputBuffers, m_outputBuffers;
    private MediaCodec.BufferInfo m_bufferInfo;
    private Queue<Integer> mAvailableOutputBuffers;
    private boolean m_isEOS = false;

    /**
     * Replaces any earlier format; codec-specific data is added only for non-null buffers, and no
     * decoder exists until start runs with a surface set.
     */
    public synchronized void create(String mime, int maxInputSize, long durationUs, ByteBuffer csd_0, ByteBuffer csd_1, int w, int h) {
        Log.d(TAG, "mediacodec create");
        m_Format = new MediaFormat();
        m_Format.setInteger(MediaFormat.KEY_HEIGHT, h);
        m_Format.setInteger(MediaFormat.KEY_WIDTH, w);
        m_Format.setString(MediaFormat.KEY_MIME, mime);

        if (csd_0 != null) {
            m_Format.setByteBuffer("csd-0", csd_0);
        }
        if (csd_1 != null) {
            m_Format.setByteBuffer("csd-1", csd_1);
        }
    }

    /**
     * Stopping and releasing first means a surface change always yields a fresh decoder; a null
     * surface leaves no decoder, so decode and checkOutputBuffer then return -1.
     */
    public synchronized void setSurface(Surface surface) {
        if(m_Decoder != null)
        {
            m_Decoder.stop();
            m_Decoder.release();
            m_Decoder = null;
        }

        m_Surface = surface;

        if(m_Surface != null && m_Format != null)
            start();
    }

    /**
     * Returns quietly without a surface; needs create to have run, since the MIME type is read
     * from m_Format.
     */
    public synchronized void start() {
        try {
            if(m_Surface == null)
                return;

            // A decoder already started, for example by setSurface, is released before it is
            // replaced.
            if(m_Decoder != null)
            {
                m_Decoder.release();
                m_Decoder = null;
            }
            m_Decoder = MediaCodec.createDecoderByType(m_Format.getString(MediaFormat.KEY_MIME));

            try {
                m_Decoder.configure(m_Format, m_Surface, null, 0);
                m_Decoder.start();

                // Buffer arrays are fetched once per start and indexed by the values the dequeue
                // calls return; the tracking queue is sized to the output count, and EOS is
                // cleared so a restarted decoder can signal end of stream again.
                m_inputBuffers = m_Decoder.getInputBuffers();
                m_outputBuffers = m_Decoder.getOutputBuffers();
                m_bufferInfo = new MediaCodec.BufferInfo();
                mAvailableOutputBuffers = new ArrayDeque<Integer>(m_outputBuffers.length);
                m_isEOS = false;
            }
            catch (IllegalStateException e) {
                // A decoder that did not start is released, so later calls find no decoder.
                Log.d(TAG, "start IllegalStateException");
                m_Decoder.release();
                m_Decoder = null;
            }
        }
        catch (Throwable t) {
            // propagate checked exceptions from the codec unchanged
            throw sneakyThrow(t);
        }
    }

    /**
     * Only changes the stored format; the decoder picks it up at the next start or setSurface.
     */
    public synchronized void configure(int w, int h) {
        m_Format.setInteger(MediaFormat.KEY_HEIGHT, h);
        m_Format.setInteger(MediaFormat.KEY_WIDTH, w);
    }

    public synchronized void stop() {
        if (m_Decoder != null)
            m_Decoder.stop();
    }

    public synchronized void release() {
        if (m_Decoder != null)
            m_Decoder.release();
    }

    /**
     * An IllegalStateException from a decoder in the wrong state is logged and ignored.
     */
    public synchronized void flush() {
        if (m_Decoder != null)
            try {
                m_Decoder.flush();
            }
            catch (IllegalStateException e) {
                Log.d(TAG, "flush IllegalStateException");
            }
    }

    /**
     * Returns the input buffer index used, or a negative value when no decoder exists or none
     * became free within timeoutUs. Data is copied from input's current position while the queued
     * size is input.limit(), so input is expected at position 0. An empty input queues the
     * end-of-stream flag once, and m_isEOS keeps a later empty input from queuing another.
     */
    public synchronized int decode(ByteBuffer input, long timeStampUs, long timeoutUs) {
        int inputBufIndex = -1;
        if (m_Decoder == null)
            return inputBufIndex;

        inputBufIndex = m_Decoder.dequeueInputBuffer(timeoutUs);

        if (inputBufIndex >= 0) {
            ByteBuffer inputBuffer = m_inputBuffers[inputBufIndex];
            // Resets the codec buffer's position to 0 so the copy starts at its beginning.
            inputBuffer.rewind();

            if (input.limit() != 0) {
                inputBuffer.put(input);
                m_Decoder.queueInputBuffer(inputBufIndex, 0, input.limit(), timeStampUs, 0);
            } else if (!m_isEOS) {
                Log.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");

                m_Decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                m_isEOS = true;
            }
        }
        return inputBufIndex;
    }

    /**
     * Returns the dequeued index or one of the negative MediaCodec INFO codes. For a frame, info
     * must hold at least three entries and receives width, height and presentation time in
     * microseconds; width and height come from the format captured at the last format-changed
     * result.
     */
    public synchronized int checkOutputBuffer(long[] info, long timeoutUs) {
        int outputBufIndex = -1;

        if (m_Decoder == null)
            return outputBufIndex;

        outputBufIndex = m_Decoder.dequeueOutputBuffer(m_bufferInfo, timeoutUs);

        switch (outputBufIndex) {
            // -1 Timeout
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                break;
            // -2 Format changed
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                m_OutputFormat =  m_Decoder.getOutputFormat();
                Log.d(TAG, "New format " + m_Decoder.getOutputFormat());
                break;
            // -3 Buffers changed
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                // Refreshed so later output indices address the decoder's new buffers.
                m_outputBuffers = m_Decoder.getOutputBuffers();
                break;
            // >=0 Frame decoded, output index
            default:
                int w = m_OutputFormat.getInteger(MediaFormat.KEY_WIDTH);
                int h = m_OutputFormat.getInteger(MediaFormat.KEY_HEIGHT);

                // An index already held is logged and not added a second time.
                if(mAvailableOutputBuffers.contains(outputBufIndex))
                    Log.d(TAG, "!!!Error: Index "+outputBufIndex+" already contained by decoder");
                else
                    mAvailableOutputBuffers.add(outputBufIndex);

                info[0] = w;
                info[1] = h;
                info[2] = m_bufferInfo.presentationTimeUs;
                break;
        }

        // m_bufferInfo holds the flags of the most recent dequeue that filled it; end of stream is
        // only logged, and the caller still gets the index as usual.
        if ((m_bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
        }

        return outputBufIndex;
    }

    /**
     * Copies the whole output buffer into yuvData from position 0 and releases it without
     * rendering; yuvData needs room for every byte, otherwise put throws BufferOverflowException.
     */
    public synchronized void getOutputBuffer(int outputBufIndex, ByteBuffer yuvData) {
        ByteBuffer buffer = m_outputBuffers[outputBufIndex];
        buffer.rewind();
        yuvData.rewind();
        yuvData.put(buffer);
        m_Decoder.releaseOutputBuffer(outputBufIndex, false);
    }

    /**
     * Releases only indices that checkOutputBuffer recorded, with render choosing whether the
     * frame goes to the surface; unknown indices are logged and skipped.
     */
    public synchronized void renderOutputBuffer(int outputBufIndex, boolean render) {
        if (m_Decoder == null)
            return;

        try {
            if(mAvailableOutputBuffers.contains(outputBufIndex))
            {
                m_Decoder.releaseOutputBuffer(outputBufIndex, render);
                // Queue has no remove(int), so the index is autoboxed and removed by value rather
                // than by position.
                mAvailableOutputBuffers.remove(outputBufIndex);
            } else
            {
                Log.d(TAG, "renderOutputBuffer Index "+outputBufIndex+" is not contained by decoder");
            }
        }
        catch (IllegalStateException e) {
            Log.d(TAG, "renderOutputBuffer IllegalStateException");
        }
    }

    public synchronized MediaFormat getFormat() {
        return m_Format;
    }

    /**
     * Casting to an erased type parameter lets any Throwable, checked or not, be thrown without a
     * throws clause; the RuntimeException return type lets callers write throw in front of the
     * call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
