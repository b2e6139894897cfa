package com.galbelix.commonbase.patch

/**
 * One downloaded patch: its md5, the folder it was unpacked into, the patch file in it and the
 * class inside that lists the patched methods.
 */
class Patch {
    var hash: String? = null
    var dir: String? = null
    var path: String = ""
    var className: String? = null
}
