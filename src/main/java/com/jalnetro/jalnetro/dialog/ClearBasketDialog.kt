/*
 * Asks the user to confirm clearing the basket for a restaurant. The title and the restaurant
 * model come from the arguments, and the confirm button is tinted with the session's primary
 * color. On confirm, the model is handed to a DataListener and the dialog dismisses; cancel only
 * dismisses. Styling and the guarded show come from BaseDialog.
 */
package com.jalnetro.jalnetro.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.dialog.listener.DataListener
import com.jalnetro.jalnetro.util.AppSession

class ClearBasketDialog : BaseDialog() {
    private lateinit var restaurant: RestaurantListModel
    private lateinit var listener: DataListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        // A target fragment implementing DataListener takes priority over the host
        // activity.
        if (targetFragment != null && targetFragment is DataListener) {
            listener = targetFragment as DataListener
        } else if (activity is DataListener) {
            listener = activity as DataListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.clear_basket_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments != null) {
            // Set only when arguments exist; the confirm click below reads it.
            restaurant = arguments!!.getParcelable("restaurant_model")
            val restaurantName = arguments!!.getString("restaurant_name")
            val titleTextView = view.findViewById<TextView>(R.id.clearBasketTitleTextView)
            // The restaurant name is substituted into the clear_basket_title format string; with
            // no context, the title text becomes null.
            titleTextView.text = context?.getString(R.string.clear_basket_title)?.let { String.format(it, restaurantName) }
        }

        val yesButton = view.findViewById<Button>(R.id.logOutButton)
        context?.let {
            // The background color comes from AppSession and is skipped when the context is null.
            yesButton.setBackgroundColor(AppSession.getPrimaryColor(it))
        }
        yesButton.setOnClickListener {
            // The listener receives the same model that arrived in the "restaurant_model"
            // argument.
            listener.onDataLoaded(restaurant)
            dismiss()
        }

        val cancelTextView = view.findViewById<TextView>(R.id.noButton)
        cancelTextView.setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }
}
