/*
 * Shows one row per CategoryTileData in a RecyclerView. A tap bolds that row's name and then
 * passes the row's category, which is stored as a view tag, to the CategoryClickListener. Because
 * rows are recycled, binding sets the weight again each time: featured categories are made bold,
 * and other categories are reset to normal weight on a white background.
 */
package com.jalnetro.jalnetro.menu.category.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.menu.category.CategoryClickListener
import com.jalnetro.jalnetro.menu.tile.CategoryTileData

class CategoryAdapter(val context: Context, private val listener: CategoryClickListener, private val categoryList: ArrayList<CategoryTileData>) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>(){

    /**
     * One listener shared by all rows; it reads the category from the tag that onBindViewHolder
     * sets, so the tag must be set before the row can be clicked.
     */
    private val onClickListener = View.OnClickListener { view ->
        val category = view.getTag(R.id.category_tag) as CategoryTileData
        listener.onCategoryClick(category)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryAdapter.CategoryViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.category_item_layout,parent,false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categoryList[position]

        holder.categoryItemLayout.setTag(R.id.category_tag, category)
        // A new listener is created on each bind. It bolds the row before forwarding the click,
        // and the bold stays until the row is bound again.
        holder.categoryItemLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                holder.makeBold()
                onClickListener.onClick(v)
            }

        })
        // Only the non-featured branch sets the background, so a featured row keeps whatever
        // background its recycled view already had.
        if (category.featured) {
            holder.makeBold()
        } else {
            // A null family with NORMAL resets the row to the default typeface, clearing bold left
            // from a tap or from a featured category.
            holder.categoryName.setTypeface(null, Typeface.NORMAL)
            holder.categoryItemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }

        // A null name shows no text, not the one the recycled row had.
        holder.categoryName.text = category.categoryName
    }

    override fun getItemCount() = categoryList.size

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryName: TextView = itemView.findViewById(R.id.categoryName)
        val categoryItemLayout: LinearLayout = itemView.findViewById(R.id.categoryItemLayout)

        fun makeBold() {
            // Keeps the current typeface family and only switches its style to bold.
            categoryName.setTypeface(categoryName.typeface, Typeface.BOLD)
        }
    }
}
