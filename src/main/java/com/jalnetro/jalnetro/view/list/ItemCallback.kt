/*
 * Supplies the item count, header positions, view types, spans, enabled state and binding for a
 * list.
 */
package com.jalnetro.jalnetro.view.list

import android.view.View

interface ItemCallback {
    fun getHeaderPositionForItem(position: Int): Int
    fun getCount(): Int
    fun bindView(view: View, position: Int)

    fun isItemEnabled(position: Int): Boolean
    fun getItemViewType(position: Int): Int
    fun getItemSpan(position: Int): Int
}
