/*
 * Builds a parcelable entry tagged by `kind`: a venue header, a category, one of three item
 * variants, or a bare kind-13 marker. Each constructor copies fields from a `model2` or
 * `RestaurantListModel` source into `CategoryModel`, `MenuItemModel` or `SpecialOffer` fields,
 * leaving the others null. `writeToParcel` and the `Parcel` constructor must keep the same field
 * order to round-trip an entry.
 */
package com.jalnetro.jalnetro.menu.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.jalnetro.jalnetro.model2.MenuAddon
import com.jalnetro.jalnetro.model2.MenuCategory
import com.jalnetro.jalnetro.model2.RestaurantMenuItem
import com.jalnetro.jalnetro.model2.SpecialOffer
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.menu.display.MenuItemFilters

class CartItem : Parcelable {

    /**
     * Stays -1 only when built with the no-argument constructor; every other constructor sets a
     * `KIND_` constant or 13.
     */
    @JvmField
    var kind = -1

    @JvmField
    var category: CategoryModel? = null
    @JvmField
    var item: MenuItemModel? = null
    @JvmField
    var items: ArrayList<CategoryModel>? = null
    @JvmField
    var venue: SpecialOffer? = null
    @JvmField
    var label: String? = null

    constructor() {}

    /**
     * Fields must be read in the same order writeToParcel writes them: kind, category, item,
     * venue, items, label.
     */
    constructor(parcel: Parcel) : this() {
        kind = parcel.readInt()
        category = parcel.readParcelable(CategoryModel::class.java.classLoader)
        item = parcel.readParcelable(MenuItemModel::class.java.classLoader)
        venue = parcel.readParcelable(SpecialOffer::class.java.classLoader)
        // A list written as null by `writeTypedList` comes back null here, so `items` keeps its
        // nullability across parcelling.
        items = parcel.createTypedArrayList(CategoryModel.CREATOR)
        label = parcel.readString()
    }

    // Entry of kind 13, carrying neither a category nor an item
    constructor(@Suppress("UNUSED_PARAMETER") marker: Byte) : this() {
        this.kind = 13
        this.category = null
        this.item = null
    }

    internal constructor(categoryModel: MenuCategory) : this() {

        this.kind = KIND_CATEGORY

        val categoryId = categoryModel.categoryId
        val title = categoryModel.title
        // Both paths are taken from the same `menuItems`, differing only in the root path passed
        // in.
        val itemsNameWithFilePath =
            MenuItemFilters.Helpers.firstImagePath(categoryModel.itemRootPath, categoryModel.menuItems)
        val thumbnailsWithFilePath =
            MenuItemFilters.Helpers.firstImagePath(categoryModel.thumbnailsRootPath, categoryModel.menuItems)
        this.category = CategoryModel(categoryId, title, itemsNameWithFilePath, thumbnailsWithFilePath)
        // The discount is copied unconditionally, even when no availability window is set.
        this.category!!.discount = categoryModel.discount
        // The window is copied as a pair when either end is set, so activeFrom "10:00" with an
        // empty activeTo sets both fields, `availableTo` becoming empty.
        if (!TextUtils.isEmpty(categoryModel.activeFrom) || !TextUtils.isEmpty(categoryModel.activeTo)) {
            this.category!!.availableFrom = categoryModel.activeFrom
            this.category!!.availableTo = categoryModel.activeTo
        }
    }

    //constructor category and item with addons
    internal constructor(categoryModel: MenuCategory, menuItem : RestaurantMenuItem,
        addonsArray : ArrayList<MenuAddon>?,
        priceString:String?,
        imageUrl:String?, thumbnailUrl:String?, lastInCategory:Boolean?) : this() {


        // The image is checked first, so any image gives KIND_ITEM_WITH_IMAGE. Otherwise a
        // non-empty description gives KIND_ITEM, else KIND_ITEM_NO_IMAGE.
        this.kind = when {
            !TextUtils.isEmpty(imageUrl) -> KIND_ITEM_WITH_IMAGE
            !TextUtils.isEmpty(menuItem.description) -> KIND_ITEM
            else -> KIND_ITEM_NO_IMAGE
        }

        val categoryId = categoryModel.categoryId
        val title = categoryModel.title

        val imgName = MenuItemFilters.Helpers.firstImagePath(categoryModel.itemRootPath, categoryModel.menuItems)

        // Unlike the category-only constructor, this `CategoryModel` gets no discount or
        // availability window; the discount goes to the item instead.
        this.category = CategoryModel(categoryId, title, imgName, "8")

        val menuItemId = menuItem.menuItemId
        // Throws `NullPointerException` when the menu item has no title.
        val itemTitle = menuItem.title!!
        val description = menuItem.description
        val price = menuItem.price

        this.item = MenuItemModel(menuItemId, itemTitle, description, price, categoryModel.discount,
            priceString, imageUrl, thumbnailUrl, addonsArray, lastInCategory)

    }

    internal constructor(restaurant: RestaurantListModel, items: ArrayList<CategoryModel>?) : this() {

        this.kind = KIND_VENUE
        this.items = items

        // Only the first extra is used; `venue` stays null when extras are null or empty.
        if (!restaurant.extras.isNullOrEmpty()) {
            this.venue = restaurant.extras!![0]
        }
        // The location is stored in `label` and written last to the parcel.
        this.label = restaurant.location
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // Null `category`, `item` or `venue` values are written as null markers and read back as
        // null.
        parcel.writeInt(kind)

        parcel.writeParcelable(category, flags)

        parcel.writeParcelable(item, flags)

        parcel.writeParcelable(venue, flags)

        parcel.writeTypedList(items)

        parcel.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    class CartItemCreator : Parcelable.Creator<CartItem> {
        override fun createFromParcel(parcel: Parcel): CartItem {
            return CartItem(parcel)
        }

        override fun newArray(size: Int): Array<CartItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * Private, so code outside this class compares against the literal 0 rather than this
         * name.
         */
        private const val KIND_VENUE = 0
        const val KIND_CATEGORY = 1
        const val KIND_ITEM = 2
        const val KIND_ITEM_WITH_IMAGE = 3
        const val KIND_ITEM_NO_IMAGE = 4

        @JvmField
        val CREATOR = CartItemCreator()
    }

}
