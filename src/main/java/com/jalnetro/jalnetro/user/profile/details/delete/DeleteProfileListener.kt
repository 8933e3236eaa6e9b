/*
 * Callback the delete dialog calls on its host once deletion is confirmed.
 */
package com.jalnetro.jalnetro.user.profile.details.delete

interface DeleteProfileListener {
    fun onDeleteConfirmed()
}
