package org.braledex.openam.amp.framework.core

import groovy.transform.EqualsAndHashCode

/**
 * Identifies a service instance by realm, entity type, entity id and path parameters. The extra
 * I/O data tells where the instance was read from and takes no part in equality.
 */
@EqualsAndHashCode(excludes = ["extraIoData"])
public class ServiceInstanceKey {

    final Optional<String> realm
    final String entityType
    final String entityId
    final Map<String, Object> pathParams
    final Object extraIoData

    public ServiceInstanceKey(Optional<String> realm, String entityType, String entityId,
                              Map<String, Object> pathParams, Object extraIoData) {
        this.realm = realm
        this.entityType = entityType
        this.entityId = entityId
        this.pathParams = pathParams
        this.extraIoData = extraIoData
    }
}
