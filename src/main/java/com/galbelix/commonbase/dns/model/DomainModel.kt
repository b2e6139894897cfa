package com.galbelix.commonbase.dns.model

data class DomainModel(var host: String, var ips: ArrayList<IpModel>) {
    // Same host and the same set of ips, ignoring order and the other ip fields
    fun same(other: DomainModel?): Boolean {
        // Data-class equality also compares ports, ttl, rtt and the other fields, so it only
        // short-cuts.
        if (this == other) return true

        if (other == null || host != other.host) return false

        val ips1 = ArrayList<String>()
        ips.forEach {
            ips1.add(it.ip)
        }
        val ips2 = ArrayList<String>()
        other.ips.forEach {
            ips2.add(it.ip)
        }

        // Duplicates slip through: ips [a,a,b] and [a,b,b] count as same.
        return ips1.size == ips2.size && ips1.containsAll(ips2) && ips2.containsAll(ips1)
    }
}
