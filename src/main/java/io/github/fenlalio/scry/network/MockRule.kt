package io.github.fenlalio.scry.network

import kotlinx.serialization.Serializable

/**
 * Applies [action] to requests whose URL contains [urlPattern] as plain text. A null [method]
 * matches any method; otherwise it is compared ignoring case.
 */
@Serializable
data class MockRule(
    val id: String,
    val urlPattern: String,
    val action: MockAction,
    val method: String? = null,
    val enabled: Boolean = true,
) {

    /** `true` when this rule is enabled and applies to the request; a disabled rule never matches. */
    fun matches(method: String, url: String): Boolean =
        enabled &&
            (this.method == null || this.method.equals(method, ignoreCase = true)) &&
            url.contains(urlPattern)
}
