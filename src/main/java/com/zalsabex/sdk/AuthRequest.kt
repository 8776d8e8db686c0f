package com.zalsabex.sdk

/**
 * What a login asks of the auth server. [loginScenario] is one of the SCENARIO_ values: a plain
 * login, a guest upgrade (bind) or an app-platform bind.
 */
class AuthRequest(val loginScenario: Int) {
    companion object {
        const val SCENARIO_LOGIN = 0
        const val SCENARIO_BIND = 1
        const val SCENARIO_APP_PLATFORM_BIND = 2
    }
}
