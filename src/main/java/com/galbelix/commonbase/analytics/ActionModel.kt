/*
 * Holds one analytics event, whose fields Gson serialises under snake_case keys, each defaulting
 * to "un" when unknown. create maps each null argument to "un". It leaves category, imei and
 * version at their defaults, so those three are never set through it. elementEx is the only public
 * field, and the toMap extension rewrites it before conversion.
 */
package com.galbelix.commonbase.analytics

import com.google.gson.annotations.SerializedName
import com.galbelix.commonbase.util.DeviceUtils

data class ActionModel(
        @SerializedName("element_id")
        private var elementId: String = "un",
        @SerializedName("element_name")
        private var elementName: String = "un",
        @SerializedName("element_type")
        private var elementType: String = "un",
        @SerializedName("element_content")
        private var elementContent: String = "un",
        @SerializedName("element_position")
        private var elementPosition: String = "un",
        @SerializedName("element_checked")
        private var elementChecked: String = "un",
        @SerializedName("element_ex")
        var elementEx: String = "un",
        @SerializedName("title")
        private var title: String = "un",
        @SerializedName("screen_name")
        private var screenName: String = "un",
        @SerializedName("operation")
        private var operation: String = "un",
        @SerializedName("category")
        private var category: String = "mobile-island",
        @SerializedName("imei")
        private var imei: String = DeviceUtils.getDeviceId(),
        @SerializedName("version")
        private var version: String = "1.0.90"
) {
    companion object EventBuilder {

        @JvmStatic
        fun create(
                elementId: String?, elementName: String?, elementType: String?, elementContent: String?, elementPosition: String?,
                elementChecked: String?, elementEx: String?, title: String?, screenName: String?, operation: String?
        ): ActionModel {
            return ActionModel(
                    elementId ?: "un", elementName ?: "un", elementType ?: "un", elementContent ?: "un",
                    elementPosition ?: "un", elementChecked ?: "un", elementEx ?: "un", title ?: "un",
                    screenName ?: "un", operation ?: "un"
            )
        }
    }
}
