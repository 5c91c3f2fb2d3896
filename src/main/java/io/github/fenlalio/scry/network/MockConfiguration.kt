package io.github.fenlalio.scry.network

import kotlinx.serialization.Serializable

/**
 * The whole mocking state that [MockEngine] holds, exports and imports. [rules] are in priority
 * order: the first one that matches a request wins.
 */
@Serializable
data class MockConfiguration(
    val offline: Boolean = false,
    val throttle: ThrottleProfile = ThrottleProfile.NONE,
    val rules: List<MockRule> = emptyList(),
)
