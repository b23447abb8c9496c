package org.braledex.openam.amp.io

import org.braledex.openam.amp.framework.core.ServiceInstance

/**
 * Reads a configuration from a source and writes it back.
 */
public interface ConfigIO {

    List<ServiceInstance> readData()

    void writeData(List<ServiceInstance> data)

}
