package com.misaren.pagencode.encode.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/** Decodes the extractor's selected audio track to raw PCM (the decoder's output format) in [startUs, endUs]. */
public class AudioDecodeRunnable implements Runnable {
    private static final long TIMEOUT_US = 10_000;
    private final MediaExtractor extractor;
    private final int track;
    private final String pcmPath;
    private final long startUs;
    private final long endUs;
    private final Listener listener;

    /** endUs <= 0 decodes to the end of the track. The extractor is released when done. */
    public AudioDecodeRunnable(MediaExtractor extractor, int track, String pcmPath, long startUs, long endUs, Listener listener) {
        this.extractor = extractor;
        this.track = track;
        this.pcmPath = pcmPath;
        this.startUs = startUs;
        this.endUs = endUs;
        this.listener = listener;
    }

    @Override
    public void run() {
        MediaCodec decoder = null;
        boolean ok = false;
        try (OutputStream out = new FileOutputStream(pcmPath)) {
            MediaFormat format = extractor.getTrackFormat(track);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            byte[] chunk = new byte[0];
            while (true) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        long time = extractor.getSampleTime();
                        if (size < 0 || (endUs > 0 && time > endUs)) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex < 0) continue;
                long time = info.presentationTimeUs;
                if (info.size > 0 && time >= startUs && (endUs <= 0 || time <= endUs)) {
                    ByteBuffer buffer = decoder.getOutputBuffer(outIndex);
                    if (chunk.length < info.size) chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk, 0, info.size);
                    out.write(chunk, 0, info.size);
                }
                decoder.releaseOutputBuffer(outIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
            ok = true;
        } catch (Exception e) {
            Log.e("AudioDecodeRunnable", "decode failed", e);
        } finally {
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (IllegalStateException ignored) {
                }
                decoder.release();
            }
            extractor.release();
        }
        if (listener != null) {
            if (ok) listener.decodeOver();
            else listener.decodeFail();
        }
    }

    public interface Listener {
        void decodeOver();

        void decodeFail();
    }
}
