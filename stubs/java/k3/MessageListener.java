// Stand-in for the pomelo client library's push listener: gets a pushed body as JSON text.
package k3;

public interface MessageListener {
    void receiveData(String json);
}
