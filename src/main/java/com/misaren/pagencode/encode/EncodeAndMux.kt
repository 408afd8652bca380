/*
 * Renders a PAG composition frame by frame into the input surface of an H.264 encoder and writes
 * the encoded frames, plus an optional audio track, into an MP4 file in the app's external "temp"
 * directory. encodePagToMp4 checks its input, reads the size, duration and frame rate, and picks
 * one of three audio routes: no audio, AAC muxed directly, or a transcode through AudioCode to
 * AAC. Every route ends in encodeVideo. encodeVideo calls prepareEncoder, then alternates
 * drainVideoEncoder with a player flush for each frame, copies the audio samples, drains once more
 * with end of stream, and always calls releaseEncoder. The muxer starts only when the encoder
 * reports its output format, and the audio track is added at that moment, so audioFormat must
 * already be set by prepareEncoder.
 */
package com.misaren.pagencode.encode

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import android.util.Log
import android.view.Surface

import com.misaren.pagencode.encode.audio.AudioCode

import java.io.File
import java.nio.ByteBuffer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.libpag.PAGFile
import org.libpag.PAGPlayer
import org.libpag.PAGSurface

/**
 * Keeps the player, encoder, muxer and audio extractor in fields. encodePagToMp4 and
 * prepareEncoder fill them, the drain and audio helpers read them, and releaseEncoder clears them
 * at the end of each encode.
 */
class EncodeAndMux {

    companion object {
        /**
         * Turns on the extra debug logging in drainVideoEncoder.
         */
        private const val VERBOSE = true // lots of logging

        private const val TAG = "EncodeAndMux"
        private const val MIME_TYPE = "video/avc" // H.264 Advanced Video Coding
        /**
         * Passed to KEY_I_FRAME_INTERVAL in seconds, which asks for one key frame per second of
         * video.
         */
        private const val IFRAME_INTERVAL = 1          // 关键帧间隔时间 单位s
        /**
         * Each dequeueOutputBuffer call waits at most 10,000 µs, which is 10 ms.
         */
        private const val TIMEOUT_USEC = 10000L
    }

    private var pagPlayer: PAGPlayer? = null
    /**
     * This value is replaced by the PAG file's rate. It sets the frame count, the presentation
     * timestamps and the delay before the encoder repeats a frame.
     */
    private var frameRate = 5

    /**
     * The number of frames rendered. It is recomputed from duration and frameRate for each encode.
     */
    private var numFrames = 600

    /**
     * Duration in microseconds. It is divided by 1,000,000 for the frame count and compared with
     * the extractor's sample times.
     */
    private var duration = 0L

    /**
     * Both dimensions are made even before use as the encoder size.
     */
    private var mWidth = -1
    private var mHeight = -1

    private val mBitRate = -1 // 未使用，比特率按 mWidth * mHeight * 1.8 计算

    /**
     * Holds the PCM and AAC intermediate files and the output MP4. cleanCacheDir empties this
     * directory.
     */
    private var cacheDir: File? = null

    // audio
    private var audioExtractor: MediaExtractor? = null
    /**
     * Set only in prepareEncoder when the music file has an audio track. When it is non-null,
     * drainVideoEncoder adds an audio track and encodeAudio copies samples.
     */
    private var audioFormat: MediaFormat? = null

    // encoder / mVideoBufferInfo / muxer state
    private var videoTrackIndex = -1
    /**
     * First holds the extractor track index found by selectTrack. drainVideoEncoder then replaces
     * it with the muxer track index from addTrack. A value of -1 means no audio.
     */
    private var audioTrackIndex = -1
    /**
     * Becomes true once the encoder's output format has started the muxer. It guards sample writes
     * and muxer stop.
     */
    private var mMuxerStarted = false
    // Video frames written to the muxer so far; the next one's time comes from this count.
    private var videoFramesWritten = 0

    // everything else
    private var videoEncoder: MediaCodec? = null
    private var mInputSurface: Surface? = null
    private var mMuxer: MediaMuxer? = null
    /**
     * A single BufferInfo is filled by every dequeueOutputBuffer call and then passed to
     * writeSampleData.
     */
    private var mVideoBufferInfo: MediaCodec.BufferInfo? = null

    // music pcm->aac 10%进度异步定时器
    private var musicProgressJob: Job? = null

    private var encodeListener: EncodeListener? = null

    /**
     * 编码pag文件为mp4
     * @param pagFile PAGFile 视频模板
     * @param musicPath String 音乐地址
     * @param outFileName String 输出mp4文件名称，不能是路径
     * @param listener EncodeListener? 回调
     */
    suspend fun encodePagToMp4(
        context: Context,
        pagFile: PAGFile?,
        musicPath: String?,
        outFileName: String?,
        listener: EncodeListener?
    ) {
        // The listener is stored before the checks so that each early failure can still be
        // reported.
        encodeListener = listener
        if (pagFile == null) {
            encodeListener?.fail("视频模板不存在")
            return
        }
        if (outFileName.isNullOrEmpty()) {
            encodeListener?.fail("文件名不能为空")
            return
        }
        encodeListener?.start()
        // Odd sizes are trimmed by one pixel. For example, 721×1281 becomes 720×1280.
        mWidth = pagFile.width()
        mHeight = pagFile.height()
        if (mWidth % 2 == 1) {
            // MediaCodec 在宽度或高度值为奇数时编码可能会失败
            mWidth -= 1
        }
        if (mHeight % 2 == 1) {
            mHeight -= 1
        }
        Log.e(TAG, "mWidth    $mWidth   ==>  mHeight $mHeight")
        duration = pagFile.duration()
        // toInt drops any fraction, so a rate of 29.97 is used as 29.
        frameRate = pagFile.frameRate().toInt()

        // The frame count covers the whole duration, truncated to whole frames. For example,
        // 5,500,000 µs at 25 fps gives 137 frames, and 500,000 µs gives 12.
        numFrames = (duration * frameRate / 1_000_000).toInt()
        pagPlayer = PAGPlayer()
        pagPlayer?.setComposition(pagFile)
        Log.e(TAG, "duration  $duration  NUM_FRAMES: $numFrames   FRAME_RATE  $frameRate")

        // This extractor is only used to probe the music file. prepareEncoder later replaces it
        // with one on the file that is actually muxed.
        audioExtractor = MediaExtractor()

        try {
            // If no directory can be returned, cacheDir!! throws, and the catch reports the
            // failure before any encoding starts.
            cacheDir = context.getExternalFilesDir("temp")
            if (!cacheDir!!.exists()) cacheDir!!.mkdirs()
        }catch (e:Exception) {
            encodeListener?.fail("缓存路径不存在 ${e.message}")
            return
        }

        // 异常兼容
        if (musicPath.isNullOrEmpty()) {
            Log.e(TAG, "不支持音乐轨道")
            encodeVideo(outFileName)
            return
        } else {
            val musicFile = File(musicPath)
            if (!musicFile.exists()) {
                Log.e(TAG, "不支持音乐轨道")
                encodeVideo(outFileName)
                return
            }
            try {
                // The base name is taken up to the first dot, so "song.mp3" gives "song". A name
                // with no dot makes substring throw, and the catch below falls back to video only.
                val aacName = musicFile.name.substring(0, musicFile.name.indexOf("."))
                audioExtractor?.setDataSource(musicPath)
                audioTrackIndex = selectTrack(audioExtractor)
                if (audioTrackIndex != -1) {
                    val format = audioExtractor!!.getTrackFormat(audioTrackIndex)
                    Log.e(TAG, format.toString())
                    val mime = format.getString(MediaFormat.KEY_MIME)
                    format.getLong(MediaFormat.KEY_DURATION)
                    // An AAC source is copied into the muxer without re-encoding. Any other audio
                    // type is first converted to AAC.
                    if (MediaFormat.MIMETYPE_AUDIO_AAC == mime) {
                        encodeVideo(outFileName,musicFile)
                    } else {
                        // 中间文件：.pcm / .aac
                        val audioPcmFile = File(cacheDir, "$aacName.pcm")
                        val audioAacFile = File(cacheDir, "$aacName.aac")

                        // 为了好看，保证进度从0到10%
                        musicProgressJob = GlobalScope.launch(Dispatchers.IO) {
                            // 约4s
                            for (i in 0 until 40) {
                                // For example, at i = 39 the reported value is 39/40 × 0.10 =
                                // 0.0975.
                                val f = (i / 40f) * 0.10f
                                encodeListener?.encode(f)
                                delay(100)
                            }
                        }
                        // The conversion covers 0 to the composition's duration. On success the
                        // video is encoded with the AAC file; on failure it is encoded without
                        // audio.
                        AudioCode.audio2aac(musicPath, audioPcmFile.absolutePath, 0L, this.duration,
                            audioAacFile.absolutePath, object : AudioCode.Listener {
                            override fun success() {
                                Log.e(TAG, "不支持音乐轨道")
                                encodeVideo(outFileName,audioAacFile)
                            }

                            override fun fail() {
                                Log.e(TAG, "不支持音乐轨道")
                                encodeVideo(outFileName)
                            }
                        })
                    }
                } else {
                    Log.e(TAG, "不支持音乐轨道")
                    encodeVideo(outFileName)
                }
            } catch (e:Exception){
                // Any exception while probing the music falls back to a video-only encode.
                Log.e(TAG,e.localizedMessage.toString())
                encodeVideo(outFileName)
                return
            }
        }
    }

    /**
     * Deletes each entry directly inside cacheDir, including the output MP4, so it must run only
     * after the output has been used. A subdirectory that is not empty is left in place.
     */
    fun cleanCacheDir(){
        cacheDir?.apply {
            val files = this.listFiles() ?: return
            for (subFiles in files){
                subFiles.delete()
            }
        }
    }

    private fun encodeVideo(outFileName: String, musicFile: File? = null) {
        // Stops the fake progress timer so that its ticks do not mix with the real frame progress.
        musicProgressJob?.cancel()
        // 编码结果：等于 TAG 表示成功，否则为失败信息
        var encodeResult = ""
        try {
            prepareEncoder(musicFile, outFileName)
            // Before each frame is rendered, output already produced by earlier frames is drained,
            // so the encoder does not stall on full output buffers.
            for (i in 0 until numFrames) {
                drainVideoEncoder(false)
                // For example, with 137 frames and i = 68, p ≈ 0.496, which is reported as 0.546
                // when music was converted. The last frame reports (n−1)/n, not 1.
                val p: Double = i.toDouble() / numFrames.toDouble()
                pagPlayer?.setProgress(p)
                pagPlayer?.flush()
                if (musicFile == null) {
                    encodeListener?.encode((p).toFloat())
                } else {
                    encodeListener?.encode(((p * 0.9) + 0.1).toFloat())
                }
            }
            // Audio samples are written after all frames are rendered but before the final drain.
            // They rely on the muxer having been started by an earlier drain.
            encodeAudio()
            drainVideoEncoder(true)
            encodeResult = TAG
        } catch (e: Exception) {
            e.printStackTrace()
            encodeResult = e.message.toString()
        } finally {
            // Release always runs first. Success is then reported with the path that
            // prepareEncoder wrote to.
            releaseEncoder()
            if (TAG == encodeResult) {
                encodeListener?.success(File(cacheDir, outFileName).absolutePath)
            } else {
                encodeListener?.fail("编码失败：$encodeResult")
            }
        }
    }

    /**
     * Copies compressed samples straight from the extractor into the muxer without decoding them.
     * It stops at the first sample whose time reaches the video duration, so the audio never runs
     * past the video.
     */
    private fun encodeAudio() {
        // 音频与视频轨道同步播放
        if (-1 != audioTrackIndex && audioExtractor != null && audioFormat != null) {
            val mAudioBufferInfo = MediaCodec.BufferInfo()
            // 在这里设置呈现时间似乎是最简单的，因为我们没有转码。
            mAudioBufferInfo.presentationTimeUs = 0
            // The buffer is sized from KEY_MAX_INPUT_SIZE, or 400,000 bytes when the format lacks
            // that key. The same buffer is reused for every sample.
            val buffer = ByteBuffer.allocateDirect(getAudioMaxBufferSize(audioFormat!!))

            while (true) {
                val sampleSize = audioExtractor!!.readSampleData(buffer, 0)
                val presentationTimeUs = audioExtractor!!.sampleTime
                // For example, with a duration of 5,500,000 µs, a sample at 5,500,000 µs ends the
                // copy.
                if (sampleSize < 0 || presentationTimeUs >= duration) break

                // 从音频提取器读取示例数据以写入音频混合器
                mAudioBufferInfo.offset = 0
                mAudioBufferInfo.size = sampleSize
                mAudioBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME
                mAudioBufferInfo.presentationTimeUs = presentationTimeUs
                mMuxer?.writeSampleData(audioTrackIndex, buffer, mAudioBufferInfo)
                audioExtractor?.advance()
            }
        }
    }

    /**
     * 配置编码器和复用器
     */
    private fun prepareEncoder(musicFile: File?, outFileName: String) {
        // The order matters: muxer, encoder, format, configure, input surface, player surface,
        // start. This must run before any drain call. The counters are reset at the end, ready for
        // a fresh encode.
        mVideoBufferInfo = MediaCodec.BufferInfo()
        val file = File(cacheDir, outFileName)
        if (!file.exists()) {
            file.createNewFile()
        }
        mMuxer = MediaMuxer(file.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        // On API 21 and later it prefers the codec named "OMX.google.h264.encoder" and uses the
        // default H.264 encoder when that codec is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var codecInfo: MediaCodecInfo? = null
            val info = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            for (i in info) {
                if (i.name == "OMX.google.h264.encoder") {
                    codecInfo = i
                    break
                }
            }
            videoEncoder = if (codecInfo == null) {
                MediaCodec.createEncoderByType(MIME_TYPE)
            } else {
                MediaCodec.createByCodecName(codecInfo.name)
            }
        } else {
            videoEncoder = MediaCodec.createEncoderByType(MIME_TYPE)
        }

        val videoFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight)
        // 编码颜色格式需要是表面
        videoFormat.setInteger(
            MediaFormat.KEY_COLOR_FORMAT,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        )
        // 编码比特率：mWidth * mHeight * 1.8
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, (mWidth * mHeight * 1.8).toInt())
        // 设置帧速率
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
        // IFRAME_INTERVAL 是一个秒量
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL)
        // The value is in microseconds, here six frame intervals. At 25 fps it is 240,000 µs,
        // after which the encoder repeats the last frame if no new one arrives.
        videoFormat.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, (6e6f / frameRate).toLong())
        Log.e(TAG, "videoFormat: $videoFormat")
        //configure 为编码配置一个带有期望值的格式，并且可以配置编码特定的选项。
        videoEncoder?.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        // 创建用作编码器输入的输入表面
        mInputSurface = videoEncoder?.createInputSurface()
        // Each pagPlayer.flush in encodeVideo draws the current progress into this surface, which
        // submits one frame to the encoder.
        pagPlayer?.setSurface(PAGSurface.FromSurface(mInputSurface))
        videoEncoder?.start()

        if (musicFile == null) {
            audioTrackIndex = -1
        } else if (musicFile.exists()) {
            audioExtractor?.release()
            audioExtractor = MediaExtractor()
            audioExtractor?.setDataSource(musicFile.absolutePath)
            // Every audio track is selected. audioFormat ends up holding the last audio track's
            // format.
            for (i in 0 until audioExtractor!!.trackCount) {
                val format = audioExtractor!!.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: ""
                if (mime.startsWith("audio/")) {
                    audioExtractor?.selectTrack(i)
                    audioFormat = format
                }
            }
        } else {
            audioTrackIndex = -1
        }
        Log.e(TAG, "output file is " + file.absolutePath)
        videoTrackIndex = -1
        mMuxerStarted = false
        videoFramesWritten = 0
    }

    /**
     * 释放编码器状态（如果存在）。
     */
    private fun releaseEncoder() {
        // Each object is released and set to null only if present, so this is safe to reach from
        // the finally block after a failure at any step.
        Log.e(TAG, "releasing encoder objects")
        if (videoEncoder != null) {
            videoEncoder?.stop()
            videoEncoder?.release()
            videoEncoder = null
        }
        if (mInputSurface != null) {
            mInputSurface?.release()
            mInputSurface = null
        }
        if (audioExtractor != null) {
            audioExtractor?.release()
            audioExtractor = null
        }
        if (mMuxer != null) {
            // stop() throws on a muxer that never started, so it is only stopped once started.
            if (mMuxerStarted) mMuxer?.stop()
            mMuxer?.release()
            mMuxer = null
        }
        if (pagPlayer != null) {
            pagPlayer?.release()
            pagPlayer = null
        }
        // Clearing audioFormat keeps a later encode without music from adding a stale audio track.
        if (audioFormat != null) {
            audioFormat = null
        }
    }

    /**
     * 从编码器输出端提取所有挂起的输出并将其发送到复用器。
     * 当endOfStream为true时，我们尝试为编码器提供EOS信号
     * 并相应地排空输出。
     * @param endOfStream true表示输出数据的结束。
     */
    private fun drainVideoEncoder(endOfStream: Boolean) {
        // Without end of stream, the loop returns as soon as no output is ready within 10 ms. With
        // end of stream, it keeps spinning until a buffer carries the end-of-stream flag.
        if (VERBOSE) Log.d(TAG, "drainEncoder($endOfStream)")
        if (endOfStream) {
            if (VERBOSE) Log.e(TAG, "sending EOS to encoder")
            videoEncoder?.signalEndOfInputStream()
        }

        // The buffer array is fetched again when the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
        var encoderOutputBuffers = videoEncoder!!.outputBuffers
        while (true) {
            val encoderStatus = videoEncoder!!.dequeueOutputBuffer(mVideoBufferInfo!!, TIMEOUT_USEC)
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // 没有可用的输出，则退出循环。
                if (!endOfStream) {
                    break
                } else {
                    Log.e(TAG, "no output available, spinning to await EOS")
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // API 21 以前 输出缓冲区已更改，请为更新的缓冲区重新分配引用。
                encoderOutputBuffers = videoEncoder!!.outputBuffers
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // 在添加编码数据之前应该只发生一次，需要启动muxer
                if (mMuxerStarted) {
                    throw RuntimeException("format changed twice")
                }
                val newFormat = videoEncoder!!.outputFormat
                if (VERBOSE) Log.e(TAG, "encoder output format changed: $newFormat")
                // 现在知道输出格式，启动muxer
                videoTrackIndex = mMuxer!!.addTrack(newFormat)
                if (audioFormat != null) {
                    audioTrackIndex = mMuxer!!.addTrack(audioFormat!!)
                }
                mMuxer?.start()
                mMuxerStarted = true
            } else if (encoderStatus < 0) {
                // let's ignore it
                Log.w(
                    TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                            encoderStatus
                )
            } else {
                val encodedData = encoderOutputBuffers[encoderStatus]
                    ?: // 不应该发生的
                    throw RuntimeException(
                        "encoderOutputBuffer " + encoderStatus +
                                " was null"
                    )
                // Codec-config buffers are dropped because the format passed to addTrack already
                // carries that data. Setting the size to 0 skips the write below.
                if (mVideoBufferInfo?.flags!! and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                    // 需要在复用器上调用addTrack之前处理此问题
                    // 编码缓冲区的代码配置，在这里忽略它们
                    if (VERBOSE) Log.e(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG")
                    mVideoBufferInfo?.size = 0
                }
                if (mVideoBufferInfo!!.size != 0) {
                    if (!mMuxerStarted) {
                        throw RuntimeException("muxer hasn't started")
                    }
                    // 调整ByteBuffer值以匹配BufferInfo
                    // Each encoded frame gets its own time, in the order that the frames were rendered.
                    mVideoBufferInfo?.presentationTimeUs =
                        computePresentationTimeNsec(videoFramesWritten++) / 1000
                    encodedData.position(mVideoBufferInfo?.offset!!)
                    encodedData.limit(mVideoBufferInfo?.offset!! + mVideoBufferInfo?.size!!)
                    mMuxer?.writeSampleData(videoTrackIndex, encodedData, mVideoBufferInfo!!)
                    if (VERBOSE) Log.d(TAG, "sent " + mVideoBufferInfo?.size + " bytes to muxer")
                }
                // Every dequeued buffer goes back to the codec, whether it was written or skipped.
                videoEncoder?.releaseOutputBuffer(encoderStatus, false)
                if (mVideoBufferInfo?.flags!! and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly")
                    } else {
                        if (VERBOSE) Log.e(TAG, "end of stream reached")
                    }
                    break // out of while
                }
            }
        }
    }

    /**
     * Multiplying by the Long ONE_BILLION keeps the product in Long arithmetic. For example, frame
     * 137 at 25 fps gives 5,480,000,000 ns.
     */
    private fun computePresentationTimeNsec(frameIndex: Int): Long {
        val ONE_BILLION = 1_000_000_000L
        return frameIndex * ONE_BILLION / frameRate
    }

    /**
     * 选择提取器中具有正确媒体类型的第一个轨道。
     */
    private fun selectTrack(extractor: MediaExtractor?, audio: Boolean = true): Int {
        // 从多媒体文件中选择音轨。
        if (extractor != null) {
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: ""
                if (audio) {
                    if (mime.startsWith("audio/")) {
                        return i
                    }
                } else {
                    if (mime.startsWith("video/")) {
                        return i
                    }
                }
            }
            return -1
        }
        return -1
    }

    /**
     * 获取音频MediaFormat bufferSize
     */
    private fun getAudioMaxBufferSize(format: MediaFormat): Int {
        // The value of this key decides the size of the sample buffer in encodeAudio.
        return if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
        } else {
            400_000
        }
    }

    /**
     * Reads the sample rate from the format, falling back to 14,400 when the key is absent.
     */
    private fun getAudioSampleRate(format: MediaFormat): Int {
        return if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        } else {
            1440 * 10
        }
    }

    /**
     * Reads the bit rate from the format, falling back to 192,000 when the key is absent.
     */
    private fun getAudioBitrate(format: MediaFormat): Int {
        return if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            format.getInteger(MediaFormat.KEY_BIT_RATE)
        } else {
            24000 * 8
        }
    }

}
