package vn.com.garvador.bigone;

import javax.microedition.lcdui.Image;

import unnamed.GeomUtil;

/**
 * A player at a table as the table screen shows it: position 1 bottom (the local player), 2
 * right, 3 top, 4 left; state 0 waiting, 1 ready, 2 playing, 3 out.
 */
public final class Seat {

	public int id;
	public String name;
	public byte avatarId;
	/** The avatar, once ImageCache has it. */
	public Image avatar;
	/**
	 * Starts at 0, waiting.
	 */
	public int state;
	/** The finishing place of the last game; -1 none. */
	public byte rank = -1;
	/** The host of the table. */
	public boolean isHost;
	public byte position;
	/** The level, as the frame (from 1) of GameCanvas.levelIcons. */
	public int level;
	/** The money, as shown under the level. */
	public String subtitle;
	/** The frame of the seat's icon in the player lists. */
	public int iconFrame;
	public boolean local;
	/** The seat's game data from the server (cards, counts, bets; each game has its layout). */
	public byte[] data = new byte[0];
	public final SeatBubble bubble = new SeatBubble();

	public Seat(int id, String name, byte avatarId, byte level, int coins, int victories, byte position,
			boolean local) {
		this.id = id;
		this.name = name;
		this.avatarId = avatarId;
		this.level = level;
		// Formatted once here; a later change of coins does not reach subtitle by itself.
		this.subtitle = GeomUtil.formatNumber(coins, '.') + "$";
		this.position = position;
		this.local = local;
	}
}
