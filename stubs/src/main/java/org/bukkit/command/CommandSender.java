// Stand-in for the Bukkit server API: who runs a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean isOp();

    boolean hasPermission(String node);
}
