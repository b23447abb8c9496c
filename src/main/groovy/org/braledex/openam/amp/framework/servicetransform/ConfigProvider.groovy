package org.braledex.openam.amp.framework.servicetransform

/**
 * Gives access to other configurations while a condition is checked. The library's caller hands
 * it in.
 */
public interface ConfigProvider {
}
