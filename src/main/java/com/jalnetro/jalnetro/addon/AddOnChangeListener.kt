/*
 * Callback through which a row reports an add-on item whose selection changed.
 */
package com.jalnetro.jalnetro.addon

import com.jalnetro.jalnetro.model2.MenuAddonItem

interface AddOnChangeListener {
    fun onAddOnItemChanged(addOn: MenuAddonItem)
}
