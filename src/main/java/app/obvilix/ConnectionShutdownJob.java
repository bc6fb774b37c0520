/*
 * Carries a connection, a shutdown code and a cause. b() asks the owner's manager to disconnect
 * with that code and cause, and a() returns a label built from the same two values, such as
 * "shutdown the connection. 3, null" when no cause is given.
 */
package app.obvilix;

public final class ConnectionShutdownJob extends com.xiaomi.push.service.p_2 {
    public final int code;
    public final Exception cause;
    public final Connection owner;

    public ConnectionShutdownJob(Connection owner, int code, Exception cause) {
        super(2);
        this.owner = owner;
        this.code = code;
        this.cause = cause;
    }

    @Override
    public final void b() {
        this.owner.manager.disconnect(this.code, this.cause);
    }

    @Override
    public final String a() {
        StringBuilder builder = new StringBuilder();
        builder.append("shutdown the connection. ");
        builder.append(this.code);
        builder.append(", ");
        builder.append(this.cause);
        return builder.toString();
    }
}
