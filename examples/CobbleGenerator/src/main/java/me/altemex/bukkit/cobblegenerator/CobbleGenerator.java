package me.altemex.bukkit.cobblegenerator;

import me.altemex.bukkit.MachineHub;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Example plugin: registers the cobble generator machine with MachineHub.
 */
public class CobbleGenerator extends JavaPlugin {
	@Override
	public void onEnable() {
		MachineHub.registerMachine(new CobbleGeneratorMachine(1));
	}
}
