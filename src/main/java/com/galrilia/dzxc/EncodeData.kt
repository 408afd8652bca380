package com.galrilia.dzxc

import org.libpag.PAGFile

/**
 * What the template being made uses: its loaded PAG file, the chosen song and its name.
 */
object EncodeData {
    var currentPagFile: PAGFile? = null

    /** Path of the chosen song, or null for none. */
    var selectMusic: String? = null

    /** Template name, the start of the output file name. */
    var title: String = ""
}
