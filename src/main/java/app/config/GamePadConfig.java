package app.config;

/**
 * game pad config
 */
public class GamePadConfig {

    /**
     * 包头
     */
    public static int packetHeader = 1;

    /**
     * 是否延迟体感控制
     */
    public static boolean delayMotionControl = false;

    /**
     * 是否开启体感控制
     */
    public static boolean openMotionControl = true;

}
