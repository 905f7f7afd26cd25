package app.player;

/**
 * The control surface of a player. VideoPlayer implements it; no caller goes through it.
 */
public interface PlayerControl {
}
