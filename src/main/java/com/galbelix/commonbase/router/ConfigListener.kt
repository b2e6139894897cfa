package com.galbelix.commonbase.router

interface ConfigListener {
    /**
     * Names the config whose content is passed to configUpdate.
     */
    fun getConfigName(): String

    /**
     * 针对配置的监听
     * @param config 对应当前配置的内容
     */
    fun configUpdate(config: String)
}
