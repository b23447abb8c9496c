package org.braledex.openam.amp.dsl.conditions

import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.servicetransform.ConfigProvider

/**
 * Describes a single check of a service instance.
 */
interface ServiceInstanceCondition {

    /**
     * Checks the provided service instance complies to the condition.
     *
     * @param serviceInstance The service instance to be checked.
     * @param configProvider The config provider that can be used to retrieve other configurations if needed.
     * @return true if the condition is fulfilled, false otherwise.
     */
    boolean applies(ServiceInstance serviceInstance, ConfigProvider configProvider)

}
