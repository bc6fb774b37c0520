package app.obvilix;

/**
 * A message the push service received: its packet's result code and command.
 */
public class PushEnvelope {
    public final Packet packet;

    public PushEnvelope(Packet packet) {
        this.packet = packet;
    }

    public static class Packet {
        public final int code;
        public final String command;

        public Packet(int code, String command) {
            this.code = code;
            this.command = command;
        }
    }
}
