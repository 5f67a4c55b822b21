// Stand-in for the Minecraft server's register of entity kinds: names, classes and type ids.
package net.minecraft.server.v1_7_R3;

import java.util.HashMap;
import java.util.Map;

public class EntityTypes {
    private static Map<String, Class<?>> c = new HashMap<>();
    private static Map<Class<?>, String> d = new HashMap<>();
    private static Map<Class<?>, Integer> f = new HashMap<>();
    private static Map<String, Integer> g = new HashMap<>();

    /** The name the entity's class is registered under, or null. */
    public static String b(Entity entity) {
        return d.get(entity.getClass());
    }
}
