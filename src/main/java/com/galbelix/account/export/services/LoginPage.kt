package com.galbelix.account.export.services

/**
 * How a login request is shown (LoginConfig.loginShowType, read by LoginLauncher): the login page,
 * the login dialog, a login started at once, or none chosen, which opens the login page too.
 */
enum class LoginPage {
    LOGIN_PAGE,
    DIALOG,
    DIRECT,
    NONE
}
