// Stand-in for the Bukkit API, written for the EmergencyDowntime plug-ins: the colours they use.
package org.bukkit;

public enum ChatColor {
	GOLD('6', "33"), RED('c', "91"), WHITE('f', "97"), UNDERLINE('n', "4");

	private final char code;
	private final String ansi;

	ChatColor(char code, String ansi) {
		this.code = code;
		this.ansi = ansi;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}

	/** Turns altColorChar followed by a colour or format code into that colour. */
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i + 1 < chars.length; i++) {
			if (chars[i] == altColorChar && "0123456789abcdefklmnor".indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
				chars[i] = '\u00A7';
				chars[i + 1] = Character.toLowerCase(chars[i + 1]);
			}
		}
		return new String(chars);
	}

	/** The console shows these colours in the terminal's own, and goes back to the plain colour at the line's end. */
	public static String toAnsi(String text) {
		for (ChatColor color : values()) {
			text = text.replace(color.toString(), "\u001B[" + color.ansi + "m");
		}
		return text + "\u001B[0m";
	}
}
