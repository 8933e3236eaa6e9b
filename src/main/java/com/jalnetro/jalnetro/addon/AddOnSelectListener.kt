/*
 * Callback that receives the add-on group whose item selection changed.
 */
package com.jalnetro.jalnetro.addon

import com.jalnetro.jalnetro.model2.MenuAddon

interface AddOnSelectListener {
    fun onAddOnSelected(addOn: MenuAddon)
}
