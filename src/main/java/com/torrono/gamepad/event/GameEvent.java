/*
 * Holds one game data string in a public mutable field.
 */
package com.torrono.gamepad.event;

public class GameEvent {
    public String gameData;

    public GameEvent(String gameData) {
        this.gameData = gameData;
    }
}
