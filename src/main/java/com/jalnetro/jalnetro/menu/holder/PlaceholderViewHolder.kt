/*
 * Adds nothing to BaseMenuViewHolder; it exists only as a distinct holder type.
 */
package com.jalnetro.jalnetro.menu.holder

import android.view.View

class PlaceholderViewHolder(itemView: View) : BaseMenuViewHolder(itemView) {

}
