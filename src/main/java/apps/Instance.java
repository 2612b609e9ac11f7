/*
 * Every registry operation locks the INSTANCES map, so they can run on any thread; a name maps to
 * whichever instance was initialized last.
 */
package apps;

import java.util.HashMap;

/**
 * A named instance, kept in a static registry from initialize() until delete().
 */
public final class Instance
{
    private static final HashMap<String, Instance> INSTANCES = new HashMap<>();

    private final String name;

    private Instance(final String name) {
        this.name = name;
    }

    public static Instance initialize(final String name) {
        final Instance instance = new Instance(name);
        synchronized (INSTANCES) {
            // An instance already registered under this name is replaced without being deleted.
            INSTANCES.put(name, instance);
        }
        return instance;
    }

    public static Instance getInstance(final String name) {
        synchronized (INSTANCES) {
            final Instance instance = INSTANCES.get(name);
            if (instance == null) {
                throw new IllegalStateException("No instance named " + name);
            }
            return instance;
        }
    }

    public final void delete() {
        synchronized (INSTANCES) {
            // remove(key, value) also matches the object: if a name was initialized twice,
            // deleting the first instance finds the second mapped, throws, and leaves the second
            // registered.
            if (!INSTANCES.remove(this.name, this)) {
                throw new IllegalStateException("Instance " + this.name + " was already deleted");
            }
        }
    }
}
