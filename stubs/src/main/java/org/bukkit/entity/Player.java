// Stand-in for the Bukkit server API: an online player. Messages print as "[to name] text".
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_7_R3.CraftServer;

public class Player extends HumanEntity implements CommandSender {
    private boolean op;

    public Player(String name, Location location, boolean op) {
        super(name, location);
        this.op = op;
    }

    public void sendMessage(String message) {
        ((CraftServer) Bukkit.getServer()).print("[to " + getName() + "] " + ChatColor.stripColor(message));
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean hasPermission(String node) {
        return op;
    }
}
