package com.jalnetro.jalnetro.model

import com.jalnetro.jalnetro.model2.MenuCategory

/**
 * Class responsible for storing list of menu categories
 */
class MenuCategoryList : ArrayList<MenuCategory>()
