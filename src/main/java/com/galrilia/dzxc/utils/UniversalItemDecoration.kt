package com.galrilia.dzxc.utils

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * An ItemDecoration whose subclass gives each position its own margins ([Decoration]);
 * [onDraw] lets each decoration paint its margins.
 */
abstract class UniversalItemDecoration : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** The margins of the item at [position]. */
    abstract fun getItemOffsets(position: Int): Decoration

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val d = getItemOffsets(position)
        outRect.set(d.left, d.top, d.right, d.bottom)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            getItemOffsets(position).drawItemOffsets(paint, c, child)
        }
    }

    /** Margins around one item, in pixels. */
    abstract class Decoration {
        var left = 0
        var top = 0
        var right = 0
        var bottom = 0

        abstract fun drawItemOffsets(paint: Paint, c: Canvas, child: View)
    }

    /** Margins filled with one colour (transparent unless set). */
    open class ColorDecoration : Decoration() {
        var decorationColor = Color.TRANSPARENT

        override fun drawItemOffsets(paint: Paint, c: Canvas, child: View) {
            paint.color = decorationColor
            val l = child.left.toFloat(); val t = child.top.toFloat()
            val r = child.right.toFloat(); val b = child.bottom.toFloat()
            c.drawRect(l - left, t - top, r + right, t, paint)
            c.drawRect(l - left, b, r + right, b + bottom, paint)
            c.drawRect(l - left, t, l, b, paint)
            c.drawRect(r, t, r + right, b, paint)
        }
    }
}
