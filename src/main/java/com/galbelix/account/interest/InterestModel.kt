/*
 * Interest parsed by Gson from the JSON keys "name" and "img"; the selected flag is local state
 * that the adapter toggles.
 */
package com.galbelix.account.interest

import com.google.gson.annotations.SerializedName

data class InterestModel(@SerializedName("name") private var name : String = "", @SerializedName("img") private var image : String = "", private var isSelected: Boolean = false) {
    fun getName() = name

    fun getImage() = image

    fun setSelected(selected : Boolean) {
        this.isSelected = selected
    }

    fun isSelected() = this.isSelected
}
