/*
 * Exposes a read-only list of two fixed tab titles to Java callers.
 */
@file:JvmName("DetailTabs")

package com.velberix.island.feed.detail

import java.util.Collections

@JvmField
val tabs: List<String> = Collections.unmodifiableList(listOf("简介", "评论"))
