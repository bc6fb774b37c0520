// Stand-in for Flutter's DartExecutor: hands out the engine's messenger.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger binaryMessenger;

    public DartExecutor(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
