// Stand-in for Minecraft's SubmitNodeCollector (the game is not available here): collects the models
// submitted for a frame (each a box with its pose), drawn later by the FeatureRenderDispatcher.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class SubmitNodeCollector {
    /** A box of size w x h x d centred on the pose's origin. */
    public record Node(String name, Matrix4f pose, float w, float h, float d) {}

    private final List<Node> nodes = new ArrayList<>();

    /** Submits a box drawn with a copy of `pose`. */
    public void submitBox(String name, Matrix4fc pose, float w, float h, float d) {
        nodes.add(new Node(name, new Matrix4f(pose), w, h, d));
    }

    public List<Node> nodes() {
        return Collections.unmodifiableList(nodes);
    }

    public void clear() {
        nodes.clear();
    }
}
