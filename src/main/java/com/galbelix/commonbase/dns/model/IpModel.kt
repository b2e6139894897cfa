/*
 * One ip with port, ttl, priority, rtt and grade, each defaulted.
 */
package com.galbelix.commonbase.dns.model

data class IpModel(var ip: String = "", var port: Int = 80, var ttl: Int = 60, var priority: Int = 0, var rtt: Int = 0, var grade: Int = 0) {
    constructor(ip: String) : this() {
        this.ip = ip
    }
}
