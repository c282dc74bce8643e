/*
 * Holds one cast member of a programme as four strings (an id, a name, a type and a player name)
 * through plain accessors with no checks; any field never set stays null.
 */
package com.evteren.phoneepg.paser;

/**
 * One starItem of a programme's cast.
 */
public class Actor {

	private String starID;
	private String starName;
	private String starType;
	private String playerName;

	public String getStarID() {
		return starID;
	}

	public void setStarID(String starID) {
		this.starID = starID;
	}

	public String getStarName() {
		return starName;
	}

	public void setStarName(String starName) {
		this.starName = starName;
	}

	public String getStarType() {
		return starType;
	}

	public void setStarType(String starType) {
		this.starType = starType;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}
}
