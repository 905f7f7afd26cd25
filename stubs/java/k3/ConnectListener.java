// Stand-in for the pomelo client library's connection listener (no registry serves that library).
package k3;

public interface ConnectListener {
    void onConnected();

    void onDisconnected();

    void onConnectError(int status, String info);
}
