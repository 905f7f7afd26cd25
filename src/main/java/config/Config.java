package config;

/**
 * Global switch of the game-link code; CommunicateManager turns it on.
 */
public class Config {
    public static boolean enabled;
}
