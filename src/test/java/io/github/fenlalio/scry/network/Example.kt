/*
 * Drives one engine through a scripted session and prints each result: three rules and a throttle
 * are set up, four requests are resolved, then a rule is disabled, offline mode is switched on,
 * and the configuration is exported and imported into a second engine.
 */
package io.github.fenlalio.scry.network

/** A caller's walk through [MockEngine]: rules, throttle, offline mode, export and import. */
fun main() {
    val engine = MockEngine()
    engine.addRule(
        MockRule(
            id = "user",
            urlPattern = "/api/user",
            method = "GET",
            action = MockAction.Respond(
                statusCode = 200,
                body = """{"name":"Ada"}""",
                headers = listOf(HttpHeader("X-Mocked", "true")),
            ),
        ),
    )
    // No method is given, so this rule matches a login request of any method.
    engine.addRule(MockRule("login", "/api/login", MockAction.Fail("Login service down")))
    engine.addRule(MockRule("slow", "/api/feed", MockAction.Delay(delayMillis = 1500)))
    engine.setThrottle(ThrottleProfile.FAST_3G)

    for ((method, url) in listOf(
        "GET" to "https://example.test/api/user",
        "POST" to "https://example.test/api/login",
        "GET" to "https://example.test/api/feed",
        "GET" to "https://example.test/static/logo.png",
    )) {
        // With FAST_3G on, the feed request proceeds after 2000 ms (its 1500 plus 500), and the
        // unmatched logo request proceeds after 500.
        println("$method $url -> ${engine.resolve(method, url)}")
    }

    engine.setRuleEnabled("login", false)
    println("login rule disabled -> ${engine.resolve("POST", "https://example.test/api/login")}")

    engine.setOffline(true)
    println("offline -> ${engine.resolve("GET", "https://example.test/api/user")}")
    println("isActive: ${engine.isActive()}")

    val json = engine.exportJson()
    println("exported:\n$json")
    val copy = MockEngine()
    println("imported into a second engine: ${copy.importJson(json)}, equal: ${copy.configuration.value == engine.configuration.value}")
    // Malformed JSON returns false and leaves the configuration imported just before in place.
    println("importing broken JSON: ${copy.importJson("{ broken")}")
}
