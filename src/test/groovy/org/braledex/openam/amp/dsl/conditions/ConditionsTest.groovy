/*
 * Checks the condition language by evaluating conditions against service instances built in memory
 * from plain maps, always passing a null config provider. Each test builds a condition from the
 * static key entry point and asserts what applies returns for matching and non-matching data. The
 * tests cover equality and its negation, emptiness, containment in lists versus strings, and how
 * and/or short-circuit and group from the left. Every instance shares one fixed key, so only the
 * data map differs between cases.
 */
package org.braledex.openam.amp.dsl.conditions

import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.junit.Test

import static org.braledex.openam.amp.dsl.conditions.Conditions.key
import static org.junit.Assert.assertFalse
import static org.junit.Assert.assertTrue

/**
 * Tests the condition language on service instances built here.
 */
public class ConditionsTest {

    /**
     * The key is fixed at realm "/", type "Type" and id "id", with no path params and no I/O data,
     * so the data map is the only thing that varies between cases.
     */
    private static ServiceInstance instance(Map<String, Object> data) {
        return new ServiceInstance(new ServiceInstanceKey(Optional.of("/"), "Type", "id", [:], null), data)
    }

    @Test
    public void chainAppliesToMatchingInstanceOnly() {
        def condition = key("mode").is("on").and(key("host").isNotEmpty())
        assertTrue(condition.applies(instance([mode: "on", host: "a.example.com"]), null))
        // An empty host fails isNotEmpty, so the whole and is false even though mode matches.
        assertFalse(condition.applies(instance([mode: "on", host: ""]), null))
    }

    @Test
    public void isNotIsTheOppositeOfIsAndEqualsActsAsIs() {
        def on = instance([mode: "on"])
        def off = instance([mode: "off"])
        assertTrue(key("mode").is("on").applies(on, null))
        assertFalse(key("mode").is("on").applies(off, null))
        assertFalse(key("mode").isNot("on").applies(on, null))
        assertTrue(key("mode").isNot("on").applies(off, null))
        assertTrue(key("mode").equals("on").applies(on, null))
        assertFalse(key("mode").equals("on").applies(off, null))
    }

    @Test
    public void onlyMissingOrEmptyStringIsEmpty() {
        assertFalse(key("host").isNotEmpty().applies(instance([:]), null))
        assertFalse(key("host").isNotEmpty().applies(instance([host: ""]), null))
        // A single space counts as not empty: only a missing key or "" is expected to count as
        // empty, with no trimming.
        assertTrue(key("host").isNotEmpty().applies(instance([host: " "]), null))
    }

    @Test
    public void containsFollowsTheStoredValuesType() {
        assertTrue(key("hosts").contains("b").applies(instance([hosts: ["a", "b"]]), null))
        // For a list the match is on whole elements, so the element "bc" does not contain "b"; for
        // a string value, the checks below match substrings.
        assertFalse(key("hosts").contains("b").applies(instance([hosts: ["a", "bc"]]), null))
        assertTrue(key("host").contains("example").applies(instance([host: "a.example.com"]), null))
        assertFalse(key("host").contains("other").applies(instance([host: "a.example.com"]), null))
        // A missing key gives false rather than an error.
        assertFalse(key("hosts").contains("b").applies(instance([:]), null))
    }

    @Test
    public void andOrShortCircuitAndGroupFromTheLeft() {
        def on = instance([mode: "on"])
        // The coerced closure throws if it is ever evaluated, so the assertions below pass only if
        // the right-hand side is skipped.
        def failing = { config, provider -> throw new IllegalStateException() } as ServiceInstanceCondition
        assertFalse(key("mode").is("off").and(failing).applies(on, null))
        assertTrue(key("mode").is("on").or(failing).applies(on, null))
        // Or(And(false, true), true) is true; And(false, Or(true, true)) would be false.
        assertTrue(key("mode").is("off").and(key("mode").is("on")).or(key("mode").is("on")).applies(on, null))
    }
}
