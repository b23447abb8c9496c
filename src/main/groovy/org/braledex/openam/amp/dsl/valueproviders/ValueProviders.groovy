package org.braledex.openam.amp.dsl.valueproviders

import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider

/**
 * Creates value providers.
 */
public class ValueProviders {

    /**
     * A provider that always gives back the given value.
     */
    public static ValueProvider objectProvider(Object value) {
        return new ValueProvider() {
            @Override
            public Object getValue(ConfigProvider configProvider, ServiceInstanceKey key) {
                return value
            }
        }
    }
}
