package io.github.fenlalio.scry.network

/**
 * The result of [MockEngine.resolve], describing how a request should be handled.
 */
sealed interface MockOutcome {
    /** Let the request proceed, after [delayMillis]. */
    data class Proceed(val delayMillis: Long) : MockOutcome

    /** Short-circuit the request with a synthetic response described by [action]. */
    data class Respond(val action: MockAction.Respond, val rule: MockRule) : MockOutcome

    /** Fail the request with [message] after [delayMillis]. */
    data class Fail(val message: String, val delayMillis: Long) : MockOutcome
}
