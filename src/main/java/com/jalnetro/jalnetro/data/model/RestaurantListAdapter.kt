/*
 * Binds a list of RestaurantListModel items into RecyclerView rows and reports a tap on a row to
 * the RestaurantSelectListener it is given. onCreateViewHolder inflates a row, and its ViewHolder
 * looks up the child views once. onBindViewHolder fills those views from the item at the position,
 * tints the status background with the session primary color, and stores the item as a tag on the
 * overlay view. One shared click listener reads that tag back, so each row's tag must be set in
 * bind before a tap on it can be reported.
 */
package com.jalnetro.jalnetro.data.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.data.RestaurantSelectListener
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.view.DescriptionText

class RestaurantListAdapter(private val context: Context,
                            var restaurantsList: ArrayList<RestaurantListModel>,
                            pickRestaurantListener: RestaurantSelectListener): RecyclerView.Adapter<RestaurantListAdapter.ViewHolder>() {
    /**
     * This one listener instance serves every row and finds its item only through the
     * pick_restaurant_tag tag, so a view clicked without that tag would fail the cast.
     */
    private val onClickListener = View.OnClickListener { v ->
        val restaurantInfo = v.getTag(R.id.pick_restaurant_tag) as RestaurantListModel

        pickRestaurantListener.onRestaurantSelected(restaurantInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val restoranItemLayout = LayoutInflater.from(context).inflate(R.layout.restoran_item_layout, parent, false)

        return ViewHolder(restoranItemLayout)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val restaurant = this.restaurantsList[position]
        holder.name.text = restaurant.name
        // The tag is overwritten on every bind, so a recycled row always reports the item it
        // currently shows.
        holder.overlay.setTag(R.id.pick_restaurant_tag, restaurant)
        holder.overlay.setOnClickListener(onClickListener)

        val restaurantStatusTextView = holder.status
        val context = restaurantStatusTextView.context
        val primaryColor = AppSession.SessionPrefs.getPrimaryColor(context)

        // A drawable is fetched on each bind and wrapped before tinting, so DrawableCompat can
        // apply the primary color; the !! throws if the resource cannot be resolved.
        val statusBackground = ContextCompat.getDrawable(context, R.drawable.restaurant_list_status_background)!!

        val wrappedDrawable = DrawableCompat.wrap(statusBackground)
        DrawableCompat.setTint(wrappedDrawable, primaryColor)
        restaurantStatusTextView.background = wrappedDrawable

        // A null address or workHours is written as an empty string, so a recycled row never keeps
        // the previous item's text.
        if (restaurant.address != null)
            holder.address.setText(restaurant.address!!)
        else
            holder.address.setText("")

        if (restaurant.workHours != null)
            holder.workHours.setText(restaurant.workHours!!)
        else
            holder.workHours.setText("")

        // The text color is set only when a status exists; a null status clears the text and
        // leaves whatever color the row had before.
        if (restaurant.restaurantStatus != null) {
            holder.status.setTextColor(AppSession.SessionPrefs.getTextColor(context))
            holder.status.text = restaurant.restaurantStatus
        } else {
            holder.status.text = null
        }
    }

    override fun getItemCount(): Int {
        return restaurantsList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.restaurantName)
        val status: TextView = itemView.findViewById(R.id.restaurantStatus)
        val address: DescriptionText = itemView.findViewById(R.id.locationDescriptionText)
        val workHours: DescriptionText = itemView.findViewById(R.id.restaurantStatusDescriptionText)
        val overlay: View = itemView.findViewById(R.id.itemViewOverlay)
    }

}
