// Stand-in for the Bukkit server API: something that happened, handed to listeners.
package org.bukkit.event;

public abstract class Event {
    private static final HandlerList handlers = new HandlerList();

    public String getEventName() {
        return getClass().getSimpleName();
    }

    /** The stand-in's PluginManager keeps every handler itself, so all events share one list. */
    public HandlerList getHandlers() {
        return handlers;
    }
}
