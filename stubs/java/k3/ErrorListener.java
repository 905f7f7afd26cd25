// Stand-in for the pomelo client library's error listener.
package k3;

public interface ErrorListener {
    void onError(Exception e);
}
