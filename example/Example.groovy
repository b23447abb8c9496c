/*
 * Reads a config tree, checks one condition on each instance and writes the tree out.
 * Arguments: input directory, output directory, version written into each file's metadata.
 */
import org.braledex.openam.amp.dsl.conditions.ServiceInstanceCondition
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.io.JsonConfigIO

import static org.braledex.openam.amp.dsl.conditions.Conditions.key

def io = new JsonConfigIO(new File(args[0]), new File(args[1]), args[2])
List<ServiceInstance> instances = io.readData()
ServiceInstanceCondition condition = key("mode").is("on").and(key("host").isNotEmpty())
for (ServiceInstance instance : instances) {
    println "realm=${instance.key.realm.orElse('-')} type=${instance.key.entityType} " +
            "id=${instance.key.entityId} mode on with host: ${condition.applies(instance, null)}"
}
io.writeData(instances)
println "Wrote ${instances.size()} instances to ${args[1]}"
