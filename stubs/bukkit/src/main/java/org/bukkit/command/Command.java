// Stand-in for the Bukkit API, written for the EmergencyDowntime plug-ins: they match commands by label alone.
package org.bukkit.command;

public class Command {
}
