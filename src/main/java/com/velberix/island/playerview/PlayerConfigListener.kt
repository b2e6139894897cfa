/*
 * Stores the raw text of the config named "player" through PlayerPrefs whenever that config
 * updates.
 */
package com.velberix.island.playerview

import com.galbelix.commonbase.router.ConfigListener

class PlayerConfigListener : ConfigListener {

    override fun getConfigName(): String {
        return "player"
    }

    override fun configUpdate(config: String) {
        PlayerPrefs.setPlayerConfig(config)
    }
}
