/*
 * Contract for something that can connect, disconnect and report whether it is connected.
 */
package app.connection;

public interface ConnectionController {

    void disconnect();

    void connect();

    boolean isConnected();
}
