/*
 * Gson maps the JSON keys code and name onto a city's fields.
 */
package com.galbelix.commonbase.model

import com.google.gson.annotations.SerializedName

data class City(
        @SerializedName("code")
        var code: Int = 0,
        @SerializedName("name")
        var name: String = ""
)
