// Stand-in for the Bukkit server API: an event type's handler list. The stand-in's PluginManager
// keeps the handlers itself, so this only marks the type.
package org.bukkit.event;

public class HandlerList {
}
