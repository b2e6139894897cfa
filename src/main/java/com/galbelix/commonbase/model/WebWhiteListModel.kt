/*
 * Pairs a list of jump host strings with a list of js host strings.
 */
package com.galbelix.commonbase.model

data class WebWhiteListModel(
    val jumpHostList: List<String>,
    val jsHostList: List<String>
)
