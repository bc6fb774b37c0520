// Stands in for the encoders library's protobuf context: the stream and the encoders by class.
package protoencoding;

import java.io.OutputStream;
import java.util.Map;

import encoders.ObjectEncoder;

public final class ProtobufEncoderContext {
    public final OutputStream output;
    public final Map<Object, Object> objectEncoders;
    public final Map<Object, Object> valueEncoders;
    public final ObjectEncoder fallbackEncoder;

    public ProtobufEncoderContext(OutputStream output, Map<Object, Object> objectEncoders, Map<Object, Object> valueEncoders, ObjectEncoder fallbackEncoder) {
        this.output = output;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }
}
