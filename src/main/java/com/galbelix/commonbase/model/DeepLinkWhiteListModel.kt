/*
 * Pairs a list of host strings with a list of package strings.
 */
package com.galbelix.commonbase.model

data class DeepLinkWhiteListModel(
    val hostList: List<String>,
    val packageList: List<String>
)
