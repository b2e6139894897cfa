/*
 * Holds the options for a login request: display mode, dialog texts, source, a numeric type
 * (default 2) and a welcome-dialog flag.
 */
package com.galbelix.account.export.config

import com.galbelix.account.export.services.LoginPage

data class LoginConfig(
    var loginShowType: LoginPage = LoginPage.DIRECT,
    var dialogTitle: String = "",
    val dialogSubTitle: String = "",
    val dialogRecommend: String = "",
    private val loginPos: String = "",
    var loginSource: String = "",
    var loginType: Int = 2,
    val showWelcomeDialog: Boolean = false
)
