package me.altemex.bukkit.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class ReflectionUtil {
	/**
	 * The server's version package, for example "v1_7_R3", taken from the server class's package.
	 */
	private static String getVersion() {
		String name = Bukkit.getServer().getClass().getPackage().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static Class<?> getCraftClass(String name) throws ClassNotFoundException {
		return Class.forName("org.bukkit.craftbukkit." + getVersion() + "." + name);
	}

	public static Class<?> getNMSClass(String name) throws ClassNotFoundException {
		return Class.forName("net.minecraft.server." + getVersion() + "." + name);
	}

	/**
	 * The NMS world behind a Bukkit world, from the CraftWorld's getHandle.
	 */
	public static Object getHandle(World world) throws Exception {
		return getMethod(world.getClass(), "getHandle").invoke(world);
	}

	/**
	 * Public methods only, inherited ones included.
	 */
	public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
		return clazz.getMethod(name, parameterTypes);
	}

	/**
	 * Fields declared by the class itself, of any visibility.
	 */
	public static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
		return clazz.getDeclaredField(name);
	}
}
