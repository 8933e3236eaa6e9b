/*
 * Shows a confirmation dialog for deleting the profile and passes a confirmed choice to a host
 * that implements DeleteProfileListener. onCreate picks that host, and onViewCreated wires the
 * buttons: yes notifies the host and then closes, no only closes.
 */
package com.jalnetro.jalnetro.user.profile.details.delete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.dialog.BaseDialog
import com.jalnetro.jalnetro.util.AppSession

class DeleteProfileFragment : BaseDialog() {

    private lateinit var listener: DeleteProfileListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The target fragment wins over the activity when both implement the listener. One of them
        // must implement it before yes is tapped, because listener is lateinit and is otherwise
        // never set.
        if (targetFragment is DeleteProfileListener) {
            listener = (targetFragment as DeleteProfileListener)
        } else if (activity is DeleteProfileListener) {
            listener = (activity as DeleteProfileListener)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
         // Inflate the layout for this fragment
        return inflater.inflate(R.layout.delete_user_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val yesButton = view.findViewById<Button>(R.id.yesButton)
        context?.let {
            // Tints the yes button with the session's primary colour, but only while a context is
            // attached.
            yesButton.setBackgroundColor(AppSession.getPrimaryColor(it))
        }
        yesButton.setOnClickListener {
            listener.onDeleteConfirmed()
            dismiss()
        }
        val noButton = view.findViewById<TextView>(R.id.noButton)
        noButton.setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
