// Stand-in for the account server, which does not exist here: it accepts every sign-in and hands
// back a new token.
package com.solneto.stubs.signin

import java.util.UUID

object SignInService {
    fun signIn(deviceId: String): String = "$deviceId-${UUID.randomUUID()}"
}
