// Stands in for CameraX's surface processor node input: the input edge and the output configs.
package processing;

import java.util.List;

import outconfig.OutConfig;

public final class ProcessorInput {
    public final SurfaceEdge inputEdge;
    public final List<OutConfig> outputConfigs;

    public ProcessorInput(SurfaceEdge inputEdge, List<OutConfig> outputConfigs) {
        this.inputEdge = inputEdge;
        this.outputConfigs = outputConfigs;
    }
}
