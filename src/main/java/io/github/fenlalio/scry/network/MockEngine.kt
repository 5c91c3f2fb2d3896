package io.github.fenlalio.scry.network

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

/**
 * Holds the network-mocking configuration and resolves outgoing requests into [MockOutcome]s.
 *
 * [isActive] tells callers whether any offline, throttle or rule state could affect a request.
 * State is held in a [StateFlow] and replaced with immutable copies.
 */
class MockEngine {

    private val _configuration = MutableStateFlow(MockConfiguration())

    /** Live configuration. */
    val configuration: StateFlow<MockConfiguration> = _configuration.asStateFlow()

    private val json = Json {
        prettyPrint = true
        ignoreUnknownKeys = true
        // Exporting defaults keeps every field in the JSON, and ignoring unknown keys lets an
        // import tolerate extra fields.
        encodeDefaults = true
    }

    /** `true` when any rule or offline/throttle state could affect a request. */
    fun isActive(): Boolean = _configuration.value.let {
        it.offline || it.throttle != ThrottleProfile.NONE || it.rules.any { r -> r.enabled }
    }

    // region Mutators

    fun setOffline(offline: Boolean) {
        _configuration.value = _configuration.value.copy(offline = offline)
    }

    fun setThrottle(profile: ThrottleProfile) {
        _configuration.value = _configuration.value.copy(throttle = profile)
    }

    fun addRule(rule: MockRule) {
        // A rule with the same id is dropped and the new one appended, so a replaced rule moves to
        // the end and loses any earlier priority in resolve.
        val rules = _configuration.value.rules.filterNot { it.id == rule.id } + rule
        _configuration.value = _configuration.value.copy(rules = rules)
    }

    fun removeRule(id: String) {
        val rules = _configuration.value.rules.filterNot { it.id == id }
        _configuration.value = _configuration.value.copy(rules = rules)
    }

    /**
     * An unknown id leaves the rules unchanged.
     */
    fun setRuleEnabled(id: String, enabled: Boolean) {
        val rules = _configuration.value.rules.map {
            if (it.id == id) it.copy(enabled = enabled) else it
        }
        _configuration.value = _configuration.value.copy(rules = rules)
    }

    fun clearRules() {
        _configuration.value = _configuration.value.copy(rules = emptyList())
    }

    // endregion

    /**
     * Resolves a request into an outcome. Offline takes priority over rules; the matched rule's
     * delay stacks on top of the active throttle profile's delay. Returns `null` when nothing applies.
     */
    fun resolve(method: String, url: String): MockOutcome? {
        val config = _configuration.value

        // Offline skips every rule but still applies the throttle delay to the failure.
        if (config.offline) {
            return MockOutcome.Fail(
                message = "Offline mode enabled in Scry",
                delayMillis = config.throttle.delayMillis,
            )
        }

        // List order is priority: the earliest matching rule wins and later matches are never
        // consulted.
        val rule = config.rules.firstOrNull { it.matches(method, url) }
        if (rule != null) {
            // Delays add up, e.g. a 500 ms rule delay under a 2000 ms throttle gives 2500 ms.
            val delay = rule.action.delayMillis + config.throttle.delayMillis
            return when (val action = rule.action) {
                is MockAction.Respond -> MockOutcome.Respond(
                    action = action.copy(delayMillis = delay),
                    rule = rule,
                )
                is MockAction.Fail -> MockOutcome.Fail(action.message, delay)
                is MockAction.Delay -> MockOutcome.Proceed(delay)
            }
        }

        // No rule matched: just apply throttle (if any) and let the request proceed.
        return config.throttle.takeIf { it != ThrottleProfile.NONE }
            ?.let { MockOutcome.Proceed(it.delayMillis) }
    }

    // region Export / import

    /** Serializes the current configuration to JSON. */
    fun exportJson(): String = json.encodeToString(MockConfiguration.serializer(), _configuration.value)

    /** Loads a configuration from JSON; returns `true` on success, `false` if decoding fails. */
    fun importJson(text: String): Boolean = runCatching {
        // The assignment runs only after decoding succeeds, so a failed import leaves the previous
        // configuration in place.
        _configuration.value = json.decodeFromString(MockConfiguration.serializer(), text)
    }.isSuccess

    // endregion
}
