/*
 * Turns an audio file into AAC in two background stages. getPCMFromAudio picks the first audio
 * track and hands the MediaExtractor to an AudioDecodeRunnable thread that writes PCM to pcmPath.
 * pcm2AAC then runs an AudioEncodeRunnable thread that reads that PCM file and writes aacPath.
 * audio2aac chains the two stages through listeners, so encoding starts only after decodeOver, and
 * a failure in either stage becomes a bare fail(). addADTStoPacket writes the 7-byte ADTS header
 * for AAC packets.
 */
package com.misaren.pagencode.encode.audio

import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log

import java.io.IOException

object AudioCode {

    fun getPCMFromAudio(
        audioPath: String?,
        pcmPath: String?,
        startUs: Long,
        endUs: Long,
        listener: AudioDecodeRunnable.Listener?
    ) {
        val mExtractor = MediaExtractor()
        try {
            // A null audioPath throws NullPointerException, which the IOException handler below
            // does not catch.
            mExtractor.setDataSource(audioPath!!)
            val trackCount = mExtractor.trackCount
            var isSelected = false
            var selectTrack = -1
            for (i in 0 until trackCount) {
                val trackFormat = mExtractor.getTrackFormat(i)
                val mime = trackFormat.getString(MediaFormat.KEY_MIME)!!
                // The first track whose MIME type starts with "audio/" wins; for example, tracks
                // video/avc then audio/mp4a-latm give track 1.
                if (mime.startsWith("audio/")) {
                    isSelected = true
                    selectTrack = i
                    break
                }
            }
            if (isSelected) {
                mExtractor.selectTrack(selectTrack)
                // On success the decode thread owns the extractor, and it is not released here.
                // Only the failure branches release it.
                Thread(
                    AudioDecodeRunnable(
                        mExtractor,
                        selectTrack,
                        pcmPath,
                        startUs,
                        endUs,
                        listener
                    )
                ).start()
            } else {
                Log.e("hero", " select audio file has no auido track")
                mExtractor.release()
                listener?.decodeFail()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e("hero", " decode failed !!!! " + e.localizedMessage)
            mExtractor.release()
            listener?.decodeFail()
        }
    }

    fun pcm2AAC(pcmPath: String?, aacPath: String?, listener: AudioEncodeRunnable.Listener?) {
        Thread(AudioEncodeRunnable(pcmPath, aacPath, listener)).start()
    }

    fun audio2aac(
        audioPath: String?,
        pcmPath: String?,
        startUs: Long,
        endUs: Long,
        aacPath: String?,
        listener: AudioCode.Listener
    ) {
        getPCMFromAudio(audioPath, pcmPath, startUs, endUs, object : AudioDecodeRunnable.Listener {
            override fun decodeOver() {
                pcm2AAC(pcmPath, aacPath, object : AudioEncodeRunnable.Listener {
                    override fun encodeOver() {
                        listener.success()
                    }

                    override fun encodeFail() {
                        listener.fail()
                    }

                })
            }

            override fun decodeFail() {
                listener.fail()
            }

        })
    }


    /**
     * Add ADTS header at the begin of an AAC packet.
     *
     * Note the packetLen must count in the ADTS header itself.
     *
     * @param packet
     * @param packetLen
     */
    @JvmStatic
    fun addADTStoPacket(packet: ByteArray, packetLen: Int) {
        val profile = 2  // AAC LC
        val freqIdx = 4  // 44.1KHz
        val chanCfg = 2  // CPE

        // fill in ADTS data
        packet[0] = 0xFF.toByte()
        packet[1] = 0xF9.toByte()
        // Kotlin's shl binds looser than minus, so this is ((2-1) shl 6) + (4 shl 2) + (2 shr 2) =
        // 64 + 16 + 0 = 80.
        packet[2] =
            ((profile - 1 shl 6) + (freqIdx shl 2) + (chanCfg shr 2)).toByte()
        // packetLen is spread over bytes 3 to 5: the bits from 11 up, then the next 8, then the
        // low 3. For a packetLen of 100 that gives 0, 12 and (4 shl 5) + 0x1F = 159.
        packet[3] = (((chanCfg and 3) shl 6) + (packetLen shr 11)).toByte()
        packet[4] = ((packetLen and 0x7FF) shr 3).toByte()
        packet[5] = (((packetLen and 7) shl 5) + 0x1F).toByte()
        packet[6] = 0xFC.toByte()
    }

    interface Listener {
        fun success()
        fun fail()
    }

}
