package org.braledex.openam.amp.framework.core

/**
 * One instance of a service's configuration: the key that identifies it and its data.
 */
public class ServiceInstance {

    private final ServiceInstanceKey key
    private final Map<String, Object> data

    public ServiceInstance(ServiceInstanceKey key, Map<String, Object> data) {
        this.key = key
        this.data = data
    }

    public ServiceInstanceKey getKey() {
        return key
    }

    public Map<String, Object> getData() {
        return data
    }
}
