package org.braledex.openam.amp.dsl.valueproviders

import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider

/**
 * Resolves a value when a condition is evaluated.
 */
public interface ValueProvider {

    Object getValue(ConfigProvider configProvider, ServiceInstanceKey key)

}
