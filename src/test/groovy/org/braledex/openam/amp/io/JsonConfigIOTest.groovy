/*
 * Exercises reading a directory tree of JSON files into service instances and writing instances
 * back out, on fresh folders for each test. inputTree lays out one realm file, one global file and
 * a non-JSON file that should be ignored. The tests check the parsed keys and data, and that a
 * parse error propagates out of readData. They also check that a read-then-write round trip keeps
 * relative paths and stamps the constructor's version. Further tests show that instances built in
 * code get paths from their realm, type and id. Writing is shown to clear the output directory,
 * and to leave it unchanged when keys are duplicated.
 */
package org.braledex.openam.amp.io

import groovy.json.JsonSlurper
import org.braledex.openam.amp.framework.core.ServiceInstance
import org.braledex.openam.amp.framework.core.ServiceInstanceKey
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertFalse
import static org.junit.Assert.assertTrue
import static org.junit.Assert.fail

/**
 * Tests reading and writing a config tree on temporary directories.
 */
public class JsonConfigIOTest {

    /**
     * The rule gives each test its own folders and removes them afterwards, so reusing the names
     * "in" and "out" across tests does not clash.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder()

    private static void writeJson(File root, String path, String text) {
        File file = new File(root, path)
        // Creating the parent directories lets nested paths such as realms/root/Mode be written in
        // one call.
        file.parentFile.mkdirs()
        file.text = text
    }

    private static Object readJson(File root, String path) {
        return new JsonSlurper().parse(new File(root, path))
    }

    private File inputTree() {
        File input = folder.newFolder("in")
        // The realm file carries realm "/" and path params, which the read test expects back as
        // Optional.of("/") and [a: "b"].
        writeJson(input, "realms/root/Mode/primary.json", '''{"metadata": {"realm": "/", "entityType": "Mode",
                "entityId": "primary", "pathParams": {"a": "b"}}, "data": {"mode": "on"}}''')
        // The global file's metadata has no realm, so it is read back with an empty Optional.
        writeJson(input, "global/Mode.json",
                '{"metadata": {"entityType": "Mode", "entityId": "Mode", "pathParams": {}}, "data": {"mode": "off"}}')
        writeJson(input, "global/notes.txt", "not read")
        return input
    }

    private static ServiceInstance builtInstance(Optional<String> realm, String type, String id) {
        // The null I/O data means no read path is recorded, so the writer must derive one; the
        // data holds the id so a file's content can be matched to its path.
        return new ServiceInstance(new ServiceInstanceKey(realm, type, id, [:], null), [id: id])
    }

    @Test
    public void readTakesEveryJsonFileOfTheTree() {
        List<ServiceInstance> read = new JsonConfigIO(inputTree(), folder.newFolder("out"), "1.0").readData()
        // Two instances, not three: the .txt file is skipped.
        assertEquals(2, read.size())
        ServiceInstance primary = read.find { it.key.entityId == "primary" }
        // Equality excludes extraIoData, so this key with null still equals the read key, whatever
        // I/O data the reader stored.
        assertEquals(new ServiceInstanceKey(Optional.of("/"), "Mode", "primary", [a: "b"], null), primary.key)
        assertEquals([mode: "on"], primary.data)
        assertEquals(Optional.empty(), read.find { it.key.entityId == "Mode" }.key.realm)
    }

    @Test(expected = groovy.json.JsonException)
    public void readThrowsOnInvalidJson() {
        File input = inputTree()
        // A dangling minus sign makes the parser throw the exception that readData catches and rethrows.
        writeJson(input, "realms/root/Broken.json", '{"metadata": -}')
        new JsonConfigIO(input, folder.newFolder("out"), "1.0").readData()
    }

    @Test
    public void writeAfterReadKeepsRelativePathsWithTheNewVersion() {
        File output = folder.newFolder("out")
        JsonConfigIO io = new JsonConfigIO(inputTree(), output, "2.0")
        // The round trip reads from one directory and writes to a different one.
        io.writeData(io.readData())
        def primary = readJson(output, "realms/root/Mode/primary.json")
        // The version comes from the constructor, not from the input file, which has no
        // amsterVersion.
        assertEquals("2.0", primary.metadata.amsterVersion)
        assertEquals("primary", primary.metadata.entityId)
        assertEquals([mode: "on"], primary.data)
        // The global instance's empty realm reads back as null in the written metadata.
        assertEquals(null, readJson(output, "global/Mode.json").metadata.realm)
    }

    @Test
    public void writeBuildsPathsForKeysWithoutReadPath() {
        File output = folder.newFolder("out")
        new JsonConfigIO(folder.newFolder("in"), output, "1.0").writeData([
                builtInstance(Optional.of("/"), "Foo", "bar"),
                builtInstance(Optional.of("alpha"), "Foo", "baz"),
                builtInstance(Optional.empty(), "Foo", "Foo")])
        // Realm "/" maps to realms/root and other realm names are used as they are; an empty realm
        // whose id equals its type goes to global/<type>.json.
        assertEquals("bar", readJson(output, "realms/root/Foo/bar.json").data.id)
        assertEquals("baz", readJson(output, "realms/alpha/Foo/baz.json").data.id)
        assertEquals("Foo", readJson(output, "global/Foo.json").data.id)
    }

    @Test
    public void writeClearsOutputAndRejectsDuplicateKeysUntouched() {
        File output = folder.newFolder("out")
        writeJson(output, "old/stale.json", "{}")
        JsonConfigIO io = new JsonConfigIO(folder.newFolder("in"), output, "1.0")
        io.writeData([builtInstance(Optional.empty(), "Foo", "bar")])
        assertFalse(new File(output, "old/stale.json").exists())
        // Here the id "bar" differs from the type "Foo", so the global file lands at
        // global/Foo/bar.json rather than global/Foo.json.
        assertTrue(new File(output, "global/Foo/bar.json").exists())
        try {
            io.writeData([builtInstance(Optional.empty(), "Foo", "baz"), builtInstance(Optional.empty(), "Foo", "baz")])
            fail("duplicate keys were written")
        } catch (RuntimeException expected) {
            // The earlier file survives and nothing from the rejected call appears, so duplicates
            // are rejected before the output is cleared.
            assertTrue(new File(output, "global/Foo/bar.json").exists())
            assertFalse(new File(output, "global/Foo/baz.json").exists())
        }
    }
}
