package com.galbelix.commonbase.net

import com.galbelix.commonbase.util.TestEnvUtils

class BrowserUrlProvider : BaseParams() {
    /**
     * A fixed base URL that overrides the one from BaseParams, except in a custom environment,
     * whose input URL the log server follows too.
     */
    override fun getBaseUrl(): String {
        return if (TestEnvUtils.isCustomEnv()) super.getBaseUrl() else "https://api.example"
    }
}
