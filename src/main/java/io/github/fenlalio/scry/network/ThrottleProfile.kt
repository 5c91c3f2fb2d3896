/*
 * Fixed extra delays, in milliseconds, that the mock engine adds to the requests it handles.
 */
package io.github.fenlalio.scry.network

import kotlinx.serialization.Serializable

/** A simulated slow network: every request handled by [MockEngine] waits [delayMillis] more. */
@Serializable
enum class ThrottleProfile(val delayMillis: Long) {
    NONE(0),
    FAST_3G(500),
    SLOW_3G(2000),
}
