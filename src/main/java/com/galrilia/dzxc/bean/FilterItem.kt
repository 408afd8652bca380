package com.galrilia.dzxc.bean

import android.graphics.Bitmap

/** One filter in the preview's filter row: preview image, name, index for PhotoProcessing. */
data class FilterItem(val imgRes: Bitmap?, val name: String, val index: Int)
