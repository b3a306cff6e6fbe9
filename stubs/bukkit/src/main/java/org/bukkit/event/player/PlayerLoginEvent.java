// Stand-in for the Bukkit API, written for the EmergencyDowntime plug-ins: a login is let in only while its result is ALLOWED.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
	public enum Result {
		ALLOWED, KICK_OTHER
	}

	private Result result = Result.ALLOWED;
	private String kickMessage;

	public PlayerLoginEvent(Player player) {
		super(player);
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getKickMessage() {
		return kickMessage;
	}

	public void disallow(Result result, String message) {
		this.result = result;
		this.kickMessage = message;
	}
}
