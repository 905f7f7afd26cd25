// Stand-in for the pomelo client library's request callback: gets the response body as JSON text.
package k3;

public interface DataCallback {
    void onData(String json);
}
