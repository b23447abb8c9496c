/*
 * Loads service instances from every .json file under an input directory tree and writes them back
 * under an output directory, each file holding a "metadata" object that maps to a
 * ServiceInstanceKey and a "data" object. On read, each key carries the file's path relative to
 * the input root as extra I/O data, so writeData puts that instance back at the same relative path
 * under the output root. Keys without that data get a path built from realm, entity type and
 * entity id.
 */
package org.braledex.openam.amp.io

import com.fasterxml.jackson.databind.ObjectMapper
import groovy.io.FileType
import groovy.json.JsonSlurper
import groovy.json.internal.Exceptions
import groovy.transform.PackageScope
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey

/**
 * Reads a configuration from JSON files.
 * Uses paths to generate keys.
 */
public class JsonConfigIO implements ConfigIO {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()

    private static final JsonSlurper JSON_SLURPER = new JsonSlurper()

    private final File inputRoot
    private final File outputRoot

    private String amsterOutputVersion

    public JsonConfigIO(File inputRoot, File outputRoot, String amsterOutputVersion) {
        this.inputRoot = inputRoot
        this.outputRoot = outputRoot
        this.amsterOutputVersion = amsterOutputVersion
    }

    @Override
    public List<ServiceInstance> readData() {
        def result = new ArrayList<ServiceInstance>()
        // Walks the whole tree recursively; the name filter keeps only file names ending in .json.
        inputRoot.traverse(type : FileType.FILES, nameFilter: ~/.*\.json/) { file ->
            try {
                Map<String, Object> current = JSON_SLURPER.parse(file)
                // String minus removes the input root prefix, so /in/realms/root/a.json under /in
                // gives /realms/root/a.json, leading slash kept for later appending to outputRoot.
                result.add(new ServiceInstance(
                        convertMetaDataToKey(file.absolutePath - inputRoot.absolutePath,
                                current.get("metadata")),
                        current.get("data")))
            } catch (Exceptions.JsonInternalException jie) {
                println "Unable to parse file " + file
                // Rethrowing aborts the whole read, so one bad file yields no result at all.
                throw jie
            }
        }
        result
    }

    @Override
    public void writeData(List<ServiceInstance> data) {
        // The duplicate check runs before anything is deleted, so a rejected batch leaves the
        // existing output untouched.
        if (data.stream().map({ config -> config.getKey() }).distinct().count() != data.size()) {
            throw new RuntimeException("Something went wrong: Duplicate paths detected after processing")
        }
        // Removes everything beneath outputRoot, not only files written earlier by this class; the
        // root directory itself remains.
        clearDirectory(outputRoot)

        for (ServiceInstance current : data) {
            def configFile = new File(outputRoot.absolutePath + convertKeyToPath(current.key))
            configFile.parentFile.mkdirs()
            configFile.createNewFile()
            Map<String, Object> finalResult = new LinkedHashMap<>()
            finalResult.put("metadata", convertKeyToMetadata(current.key))
            finalResult.put("data", current.getData())
            configFile.write(OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(finalResult))
        }
    }

    private static void clearDirectory(File rootDir) {
        for (File file : rootDir.listFiles()) {
            if (file.isDirectory()) {
                clearDirectory(file)
            }
            // Children are deleted first because a directory can only be deleted once it is empty.
            file.delete()
        }
    }

    private static String convertKeyToPath(ServiceInstanceKey key) {
        if (key.extraIoData != null) {
            return ((ExtraJsonConfigData) key.extraIoData).path
        } else {
            // With entityType "Foo" and entityId "bar", realm "/" gives /realms/root/Foo/bar.json
            // and no realm gives /global/Foo/bar.json; equal type and id give /global/Foo.json.
            String subPath = key.entityType == key.entityId ? key.entityType : key.entityType + "/" + key.entityId
            Optional<String> realm = key.realm.map { value -> value == "/" ? "root" : value }
            return "/" + realm.map { name -> "realms/" + name }.orElse("global") + "/" + subPath + ".json"
        }
    }

    private static ServiceInstanceKey convertMetaDataToKey(String path, Map<String, Object> metadata) {
        // A missing realm entry becomes an empty Optional, which convertKeyToPath writes under
        // global.
        return new ServiceInstanceKey(
                Optional.ofNullable(metadata.get("realm")),
                metadata.get("entityType"),
                metadata.get("entityId"),
                metadata.get("pathParams"),
                new ExtraJsonConfigData(path))
    }

    private Map<String, Object> convertKeyToMetadata(ServiceInstanceKey key) {
        Map<String, Object> metadata = new LinkedHashMap<String, Object>()
        metadata.put("realm", key.realm.orElse(null))
        // The version comes from the constructor, not from the metadata that was read.
        metadata.put("amsterVersion", amsterOutputVersion)
        metadata.put("entityType", key.entityType)
        metadata.put("entityId", key.entityId)
        metadata.put("pathParams", key.pathParams)
        metadata
    }

    @PackageScope
    static class ExtraJsonConfigData {
        final String path

        public ExtraJsonConfigData(String path) {
            this.path = path
        }
    }
}
