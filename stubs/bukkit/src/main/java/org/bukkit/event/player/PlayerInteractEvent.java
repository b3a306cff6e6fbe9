// Stand-in for the Bukkit API, written for the EmergencyDowntime plug-ins: a player's click on a block or in the air.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerInteractEvent extends PlayerEvent {
	private final boolean block;
	private boolean cancelled;

	public PlayerInteractEvent(Player player, boolean block) {
		super(player);
		this.block = block;
	}

	public boolean hasBlock() {
		return block;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
