/*
 * Builds boolean tests over a service instance's data map through a fluent chain. A call to key
 * names an entry, and the returned AttributeCondition turns a comparison into a leaf condition.
 * Leaves are ExtendableCondition objects, so and/or can join them into binary trees. Evaluation
 * walks the tree through applies, passing the same instance and ConfigProvider down to every leaf.
 * Each condition keeps only its key and operand, fixed at construction.
 */
package org.braledex.openam.amp.dsl.conditions

import org.braledex.openam.amp.dsl.valueproviders.ValueProvider
import org.braledex.openam.amp.dsl.valueproviders.ValueProviders
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider

public class Conditions {

    /**
     * Starts every chain, for example key("mode").is("on").and(key("host").isNotEmpty()).
     */
    public static AttributeCondition key(String key) {
        return new AttributeCondition(key)
    }

    public static class AttributeCondition {
        private String key

        public AttributeCondition(String key) {
            this.key = key
        }

        public ExtendableCondition is(String value) {
            return new EqualsCondition(key, ValueProviders.objectProvider(value))
        }

        public ExtendableCondition equals(String value) {
            return is(value)
        }

        public ExtendableCondition isNot(String value) {
            // Wraps an equality leaf, so the result is always the exact opposite of is for the
            // same key and value.
            return new NotCondition(new EqualsCondition(key, ValueProviders.objectProvider(value)))
        }

        public ExtendableCondition isNotEmpty() {
            return new IsNotEmptyCondition(key)
        }

        public ExtendableCondition contains(String value) {
            return new ContainsCondition(key, value)
        }
    }

    public static class EqualsCondition extends ExtendableCondition {

        private String key
        private ValueProvider equals

        public EqualsCondition(String key, ValueProvider equals) {
            this.key = key
            this.equals = equals
        }

        @Override
        public boolean applies(ServiceInstance config, ConfigProvider configProvider) {
            // The expected value is resolved at evaluation time from the ConfigProvider and the
            // instance's own key. It is then passed to the stored value's equals method.
            return config.getData().get(key).equals(equals.getValue(configProvider, config.key))
        }
    }

    public static class ContainsCondition extends ExtendableCondition {

        private String key
        private String contains

        public ContainsCondition(String key, String contains) {
            this.key = key
            this.contains = contains
        }

        @Override
        public boolean applies(ServiceInstance config, ConfigProvider configProvider) {
            // Delegates to the stored value's own contains method, so its meaning follows that
            // value's type. A missing value contains nothing.
            return config.getData().get(key)?.contains(contains)
        }
    }

    public static class NotCondition extends ExtendableCondition {

        private ServiceInstanceCondition delegate

        public NotCondition(ServiceInstanceCondition delegate) {
            this.delegate = delegate
        }

        @Override
        public boolean applies(ServiceInstance config, ConfigProvider configProvider) {
            return !delegate.applies(config, configProvider)
        }
    }

    public static class IsNotEmptyCondition extends ExtendableCondition {
        private String key

        public IsNotEmptyCondition(String key) {
            this.key = key
        }

        @Override
        public boolean applies(ServiceInstance configInstance, ConfigProvider configProvider) {
            String value = configInstance.getData().get(key)
            // Only a missing value or exactly "" counts as empty, so a value of " " passes.
            return null != value && "" != value
        }
    }

    public static class AndCondition extends ExtendableCondition {
        private ServiceInstanceCondition condition1
        private ServiceInstanceCondition condition2

        public AndCondition(ServiceInstanceCondition condition1, ServiceInstanceCondition condition2) {
            this.condition1 = condition1
            this.condition2 = condition2
        }

        @Override
        public boolean applies(ServiceInstance config, ConfigProvider configProvider) {
            // Short-circuits: condition2 runs only when condition1 is true.
            return condition1.applies(config, configProvider) && condition2.applies(config, configProvider)
        }
    }

    public static class OrCondition extends ExtendableCondition {
        private ServiceInstanceCondition condition1
        private ServiceInstanceCondition condition2

        public OrCondition(ServiceInstanceCondition condition1, ServiceInstanceCondition condition2) {
            this.condition1 = condition1
            this.condition2 = condition2
        }

        @Override
        public boolean applies(ServiceInstance config, ConfigProvider configProvider) {
            // Short-circuits: condition2 runs only when condition1 is false.
            return condition1.applies(config, configProvider) || condition2.applies(config, configProvider)
        }
    }

    /**
     * Chaining has no precedence and groups from the left, so a.and(b).or(c) becomes Or(And(a, b),
     * c).
     */
    public abstract static class ExtendableCondition implements ServiceInstanceCondition {
        public AndCondition and(ServiceInstanceCondition other) {
            return new AndCondition(this, other)
        }

        public OrCondition or(ServiceInstanceCondition other) {
            return new OrCondition(this, other)
        }
    }

}
