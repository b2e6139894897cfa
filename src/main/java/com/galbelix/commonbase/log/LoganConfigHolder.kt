/*
 * Shares the Logan config that LoganLogger.init fills and later calls read.
 */
package com.galbelix.commonbase.log

import com.xiaomi.bn.logan.LoganConfig

object LoganConfigHolder {
    var config: LoganConfig? = null
}
