/*
 * Gson maps a province's code and name, and reads the JSON children array into citys as City
 * entries.
 */
package com.galbelix.commonbase.model

import com.google.gson.annotations.SerializedName

data class Province(
        @SerializedName("children")
        var citys: List<City> = listOf(),
        @SerializedName("code")
        var code: Int = 0,
        @SerializedName("name")
        var name: String = ""
)
