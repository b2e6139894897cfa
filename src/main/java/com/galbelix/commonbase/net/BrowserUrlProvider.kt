package com.galbelix.commonbase.net

class BrowserUrlProvider : BaseParams() {
    /**
     * A fixed base URL that overrides the one from BaseParams.
     */
    override fun getBaseUrl(): String {
        return "https://api.example"
    }
}
