/*
 * Draws a copy of the section header for the first visible row over the top of the RecyclerView
 * and turns a tap on that area into a category-list request. onDrawOver asks ItemCallback which
 * header belongs to the top row and inflates a new view only when the layout changes. It then
 * binds the view, lays it out to the list width and draws it. The touch listener added in init
 * uses the height of the last drawn view to hit-test taps.
 */
package com.jalnetro.jalnetro.view.list

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the category header of the first visible row stuck to the top of the list; a tap on it
 * asks for the category list.
 */
class MenuItemDecoration(recyclerView: RecyclerView, private val callback: ItemCallback,
                         private val listener: MenuDecorationListener) : RecyclerView.ItemDecoration() {

    interface MenuDecorationListener {
        fun showCategoryList(position: Int)
    }

    private var header: View? = null
    /**
     * Layout id of the cached header view. It stays 0 until the first draw.
     */
    private var headerLayout = 0

    init {
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Before the first draw there is no header, so taps pass through to the list.
                val shown = header ?: return false
                // Only a finger lifting within the header's height counts. A getCount of -1 turns
                // the tap off.
                if (e.action == MotionEvent.ACTION_UP && e.y <= shown.height && callback.getCount() != -1) {
                    listener.showCategoryList(callback.getCount())
                    // Returning true takes the gesture from the list, so the row under the header
                    // does not receive the click.
                    return true
                }
                return false
            }
        })
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val top = parent.getChildAt(0) ?: return
        val position = parent.getChildAdapterPosition(top)
        if (position == RecyclerView.NO_POSITION) return
        val headerPosition = callback.getHeaderPositionForItem(position)
        // The value from getItemSpan is used as the layout resource to inflate.
        val layout = callback.getItemSpan(headerPosition)
        var view = header
        if (view == null || layout != headerLayout) {
            view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            header = view
            headerLayout = layout
        }
        callback.bindView(view!!, headerPosition)
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
    }
}
