/*
 * Checks MockEngine only through its public calls: each test changes rules, throttle or offline
 * mode on the engine created with the test instance, then compares resolve results or the
 * configuration snapshot with exact values. Together the tests fix the order of precedence:
 * offline mode before rules, the first enabled match among rules, the throttle added on top, and
 * null when nothing applies.
 */
package io.github.fenlalio.scry.network

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class MockEngineTest {

    private val engine = MockEngine()
    private val fail = MockRule("fail", "/login", MockAction.Fail("down", delayMillis = 100))

    @Test
    fun offlineFailsEveryRequestWithTheThrottleDelay() {
        engine.addRule(fail)
        engine.setThrottle(ThrottleProfile.SLOW_3G)
        engine.setOffline(true)
        // Offline mode wins over the matching rule: the rule's 100 ms is dropped and only the
        // SLOW_3G 2000 ms remains.
        assertEquals(MockOutcome.Fail("Offline mode enabled in Scry", 2000), engine.resolve("GET", "/login"))
    }

    @Test
    fun throttleDelaysUnmatchedRequestsAndAddsToRuleDelays() {
        assertNull(engine.resolve("GET", "/any"))
        engine.setThrottle(ThrottleProfile.FAST_3G)
        // Unmatched requests give null only when no throttle is set; with FAST_3G they proceed
        // after 500 ms, and a matching Delay of 300 brings this to 800.
        assertEquals(MockOutcome.Proceed(500), engine.resolve("GET", "/any"))
        engine.addRule(MockRule("slow", "/any", MockAction.Delay(300)))
        assertEquals(MockOutcome.Proceed(800), engine.resolve("GET", "/any"))
    }

    @Test
    fun firstEnabledMatchingRuleWins() {
        val respond = MockRule("ok", "/api", MockAction.Respond(201, "{}", delayMillis = 50), method = "post")
        engine.addRule(MockRule("off", "/api", MockAction.Delay(1), enabled = false))
        engine.addRule(respond)
        // All three rules match the same URL text; the disabled first one is skipped, and the
        // method decides between the other two.
        engine.addRule(fail.copy(urlPattern = "/api"))
        assertEquals(
            MockOutcome.Respond(MockAction.Respond(201, "{}", delayMillis = 50), respond),
            engine.resolve("POST", "https://x/api/items"),
        )
        // GET fails the lowercase "post" check, so the Fail rule is reached.
        assertEquals(MockOutcome.Fail("down", 100), engine.resolve("GET", "https://x/api/items"))
        engine.setRuleEnabled("off", true)
        assertEquals(MockOutcome.Proceed(1), engine.resolve("POST", "/api"))
    }

    @Test
    fun ruleChangesShowInTheNextResolve() {
        engine.addRule(MockRule("a", "/x", MockAction.Delay(1)))
        engine.addRule(MockRule("b", "/x", MockAction.Delay(2)))
        // Re-adding id a drops the first a and appends the new one after b, so b's 2 is the first
        // match.
        engine.addRule(MockRule("a", "/x", MockAction.Delay(3)))
        assertEquals(MockOutcome.Proceed(2), engine.resolve("GET", "/x"))
        // An unknown id leaves the rules unchanged.
        engine.setRuleEnabled("missing", false)
        assertEquals(MockOutcome.Proceed(2), engine.resolve("GET", "/x"))
        engine.removeRule("b")
        assertEquals(MockOutcome.Proceed(3), engine.resolve("GET", "/x"))
        engine.clearRules()
        assertNull(engine.resolve("GET", "/x"))
    }

    @Test
    fun isActiveAndConfigurationFollowEachChange() {
        assertFalse(engine.isActive())
        engine.addRule(fail)
        assertTrue(engine.isActive())
        engine.setRuleEnabled("fail", false)
        // A disabled rule alone does not make the engine active; a throttle or offline mode does.
        assertFalse(engine.isActive())
        assertEquals(listOf(fail.copy(enabled = false)), engine.configuration.value.rules)
        engine.setThrottle(ThrottleProfile.SLOW_3G)
        assertTrue(engine.isActive())
        engine.setThrottle(ThrottleProfile.NONE)
        engine.setOffline(true)
        assertTrue(engine.configuration.value.offline)
        assertTrue(engine.isActive())
    }

    @Test
    fun exportThenImportGivesAnEqualConfiguration() {
        val headers = listOf(HttpHeader("X-Id", "7"))
        engine.addRule(MockRule("ok", "/a", MockAction.Respond(headers = headers), method = "GET"))
        engine.addRule(fail)
        engine.addRule(MockRule("d", "/d", MockAction.Delay(5), enabled = false))
        engine.setThrottle(ThrottleProfile.FAST_3G)
        engine.setOffline(true)
        val copy = MockEngine()
        assertTrue(copy.importJson(engine.exportJson()))
        assertEquals(engine.configuration.value, copy.configuration.value)
    }

    @Test
    fun failedImportKeepsThePreviousConfiguration() {
        engine.setOffline(true)
        val before = engine.configuration.value
        assertFalse(engine.importJson("{ not json"))
        // A delay action without delayMillis fails to decode, so this import is rejected too.
        val noDelay = """{"rules":[{"id":"d","urlPattern":"/d","action":{"type":"delay"}}]}"""
        assertFalse(engine.importJson(noDelay))
        assertEquals(before, engine.configuration.value)
        // Unknown keys are tolerated and omitted fields take their defaults, so a good import
        // replaces the whole state, which also clears the earlier offline flag.
        assertTrue(engine.importJson("""{"throttle":"SLOW_3G","extra":1}"""))
        assertEquals(MockConfiguration(throttle = ThrottleProfile.SLOW_3G), engine.configuration.value)
    }
}
