/*
 * Defines the serializable mock actions: answering, failing or only waiting. Each is tagged by its
 * SerialName when encoded, and each carries a delay.
 */
package io.github.fenlalio.scry.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface MockAction {

    /** Delay in milliseconds. Zero means none. */
    val delayMillis: Long

    /**
     * Every field has a default, so the tag alone decodes to a 200 JSON response with an empty
     * body.
     */
    @Serializable
    @SerialName("respond")
    data class Respond(
        val statusCode: Int = 200,
        val body: String = "",
        val contentType: String = "application/json",
        val headers: List<HttpHeader> = emptyList(),
        override val delayMillis: Long = 0,
    ) : MockAction

    @Serializable
    @SerialName("fail")
    data class Fail(
        val message: String = "Failure injected by Scry",
        override val delayMillis: Long = 0,
    ) : MockAction

    /**
     * Unlike the other actions, delayMillis has no default here, so encoded input must supply it.
     */
    @Serializable
    @SerialName("delay")
    data class Delay(
        override val delayMillis: Long,
    ) : MockAction
}
