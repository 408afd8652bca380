/*
 * Builds a list of local audio tracks from the MediaStore and formats millisecond durations as
 * minute:second text.
 */
package com.galrilia.dzxc.utils

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import com.galrilia.dzxc.mvp.data.api.MusicApi.MusicBeanItem

object MusicUtils {

    fun getMusicData(context: Context): MutableList<MusicBeanItem> {
        val musicList: MutableList<MusicBeanItem> = ArrayList()
        // Asks for all columns with no filter, sorted by the IS_MUSIC column; a null cursor gives
        // an empty list.
        val cursor: Cursor? = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            null, null, null, MediaStore.Audio.Media.IS_MUSIC
        )
        cursor?.apply {
            while (moveToNext()) {
                // Only the placeholder name, singer and path are replaced below.
                val musicBeanItem =
                    MusicBeanItem(null, 0, "", "", 0, "", "", "", true, "")
                // A null column becomes an empty string.
                musicBeanItem.name =
                    getString(getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME))
                        ?: ""
                musicBeanItem.singer =
                    getString(getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)) ?: ""
                // The DATA column holds the file path, which is stored as the track's url.
                musicBeanItem.url =
                    getString(getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)) ?: ""

                /**
                 * 为了统一格式后续处理:如果标题中包含"-",标题和歌手从"-"之间互换
                 */
                if (musicBeanItem.name.contains("-")) {
                    // Split at the first "-" only: "A-B-C.mp3" gives singer "A" and name "B-C.mp3".
                    val split = musicBeanItem.name.split("-", limit = 2)
                    musicBeanItem.singer = split[0]
                    musicBeanItem.name = split[1]
                }

                // The check uses the name after any split and is a case-sensitive substring test,
                // so "Song.MP3" is skipped while "a.mp3.txt" is kept.
                if (musicBeanItem.name.contains(".mp3") || musicBeanItem.name.contains(".flac") || musicBeanItem.name.contains(
                        ".wav"
                    ) || musicBeanItem.name.contains(
                        ".aac"
                    )
                ) {
                    musicList.add(musicBeanItem)
                }

            }
            // The cursor is closed only after every row has been read.
            close()
        }
        return musicList
    }

    /**
     * 格式化时间，将毫秒转换为分:秒格式
     */
    fun formatTime(time: Int): String {
        var time = time
        // Integer division drops the milliseconds, so 125400 becomes 125 seconds, then minute 2
        // and second 5, giving "2:05"; 600000 gives "10:00".
        time /= 1000
        val minute = time / 60
        val second = time % 60
        return if (second < 10) {
            "$minute:0$second"
        } else "$minute:$second"
    }
}
