/*
 * Stages of a quarry; the current stage sets its timer speed.
 */
package me.altemex.bukkit.machines;

public enum QuarryPhase {
	/**
	 * Names are stored in the database and read back with valueOf, so renaming one drops saved
	 * quarries.
	 */
	CLEARING, BUILDING, MINING
}
