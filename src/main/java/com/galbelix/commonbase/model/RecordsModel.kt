/*
 * Wraps a generic list that Gson reads from the JSON key records.
 */
package com.galbelix.commonbase.model

import com.google.gson.annotations.SerializedName

data class RecordsModel<T>(
    @SerializedName("records")
    var records: List<T> = mutableListOf()
)
