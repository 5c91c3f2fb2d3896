package io.github.fenlalio.scry.network

import kotlinx.serialization.Serializable

/** One header of a synthetic response. */
@Serializable
data class HttpHeader(
    val name: String,
    val value: String,
)
