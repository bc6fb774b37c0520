package app.obvilix;

/**
 * A push connection and the manager that owns it.
 */
public class Connection {
    public interface Manager {
        void disconnect(int code, Exception cause);
    }

    public final Manager manager;

    public Connection(Manager manager) {
        this.manager = manager;
    }
}
