/*
 * Reads raw PCM from a file, passes it through a MediaCodec AAC-LC encoder, and writes each
 * encoded frame to the output file. Each frame is written after a 7-byte ADTS header built by
 * AudioCode.addADTStoPacket. A single loop in run alternates two steps until the encoder reports
 * end of stream: it queues one input chunk, stamped with a time worked out from the bytes read so
 * far, and then drains one output buffer. When the codec was created, it is stopped and released
 * in finally, and only after that is the listener told whether the encode succeeded or failed.
 */
package com.misaren.pagencode.encode.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/** Encodes 16-bit PCM (44.1 kHz stereo, as AudioCode's ADTS header declares) to an ADTS AAC file. */
public class AudioEncodeRunnable implements Runnable {
    /**
     * Both dequeue calls wait at most 10 ms, so the loop keeps switching between feeding and
     * draining instead of blocking on one side.
     */
    private static final long TIMEOUT_US = 10_000;
    /**
     * SAMPLE_RATE and CHANNELS configure the encoder and also divide the byte count into
     * timestamps, so they must describe the PCM input.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    private final String pcmPath;
    private final String aacPath;
    private final Listener listener;

    public AudioEncodeRunnable(String pcmPath, String aacPath, Listener listener) {
        this.pcmPath = pcmPath;
        this.aacPath = aacPath;
        this.listener = listener;
    }

    @Override
    public void run() {
        MediaCodec encoder = null;
        boolean ok = false;
        try (InputStream in = new FileInputStream(pcmPath); OutputStream out = new FileOutputStream(aacPath)) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNELS);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128_000);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            long bytesRead = 0;
            byte[] chunk = new byte[16 * 1024];
            while (true) {
                if (!inputDone) {
                    int inIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = encoder.getInputBuffer(inIndex);
                        buffer.clear();
                        // The read is capped at both the 16 KiB chunk and the space left in the
                        // codec buffer, so put never overflows it; at end of file read gives -1.
                        int n = in.read(chunk, 0, Math.min(chunk.length, buffer.remaining()));
                        // The time is taken before bytesRead grows, so it is this chunk's start.
                        // At 2 channels × 2 bytes × 44100 Hz, a second is 176400 bytes, so after
                        // 352800 bytes the stamp is 2,000,000 µs.
                        long timeUs = bytesRead * 1_000_000L / (SAMPLE_RATE * CHANNELS * 2);
                        if (n <= 0) {
                            // End of input is sent as an empty buffer with the end-of-stream flag,
                            // and inputDone stops any further input dequeues.
                            encoder.queueInputBuffer(inIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(chunk, 0, n);
                            encoder.queueInputBuffer(inIndex, 0, n, timeUs, 0);
                            bytesRead += n;
                        }
                    }
                }
                int outIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // Negative results (no buffer yet, format or buffer changes) just go round again;
                // the end-of-stream check runs only for a real buffer.
                if (outIndex < 0) continue;
                // The codec-config buffer and empty buffers are not written, but they still reach
                // the release below.
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    ByteBuffer buffer = encoder.getOutputBuffer(outIndex);
                    // The packet length passed to the header includes its own 7 bytes, and the
                    // payload is copied in after them.
                    byte[] packet = new byte[info.size + 7];
                    AudioCode.addADTStoPacket(packet, packet.length);
                    buffer.position(info.offset);
                    buffer.get(packet, 7, info.size);
                    out.write(packet);
                }
                // Each dequeued buffer is released, including skipped ones; otherwise the codec
                // would run out of output buffers.
                encoder.releaseOutputBuffer(outIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
            // This is reached only after the end-of-stream output. Any exception from the files or
            // the codec leaves ok false.
            ok = true;
        } catch (Exception e) {
            Log.e("AudioEncodeRunnable", "encode failed", e);
        } finally {
            if (encoder != null) {
                try {
                    // stop throws IllegalStateException in some codec states; it is caught so that
                    // release still runs.
                    encoder.stop();
                } catch (IllegalStateException ignored) {
                }
                encoder.release();
            }
        }
        // By now the streams are closed, so the AAC file is complete when encodeOver runs; a null
        // listener is allowed.
        if (listener != null) {
            if (ok) listener.encodeOver();
            else listener.encodeFail();
        }
    }

    public interface Listener {
        void encodeOver();

        void encodeFail();
    }
}
