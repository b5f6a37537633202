// Stand-in for Fabric Loader's mapping resolver (not the real class): an intermediary runtime, so intermediary names map to themselves.
package net.fabricmc.loader.api;

import java.util.List;

public final class MappingResolver {
    private static final String RUNTIME = "intermediary";

    public List<String> getNamespaces() {
        return List.of(RUNTIME);
    }

    public String mapClassName(String namespace, String className) {
        check(namespace);
        return className;
    }

    public String mapMethodName(String namespace, String owner, String name, String descriptor) {
        check(namespace);
        return name;
    }

    /** Any other namespace is unknown here, as in a production runtime. */
    private static void check(String namespace) {
        if (!RUNTIME.equals(namespace)) {
            throw new IllegalArgumentException("Unknown namespace: " + namespace);
        }
    }
}
