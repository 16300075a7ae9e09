// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack: the render transform stack; nothing is drawn, so its calls do nothing.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public void translate(float x, float y, float z) {
    }
}
