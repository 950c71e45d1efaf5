// Stand-in for Minecraft's ScreenRectangle (the game is not available here): an integer rectangle
// in GUI coordinates.
package net.minecraft.client.gui.navigation;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

public record ScreenRectangle(int left, int top, int width, int height) {
    public int right() {
        return left + width;
    }

    public int bottom() {
        return top + height;
    }

    /** The overlap of the two rectangles, or null when they do not overlap. */
    public ScreenRectangle intersection(ScreenRectangle o) {
        int x0 = Math.max(left, o.left), y0 = Math.max(top, o.top);
        int x1 = Math.min(right(), o.right()), y1 = Math.min(bottom(), o.bottom());
        if (x0 >= x1 || y0 >= y1) return null;
        return new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
    }

    /** The axis-aligned bounds of this rectangle's four corners mapped through the pose. */
    public ScreenRectangle transformMaxBounds(Matrix3x2f pose) {
        float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
        Vector2f v = new Vector2f();
        int[][] corners = {{left, top}, {right(), top}, {left, bottom()}, {right(), bottom()}};
        for (int[] c : corners) {
            pose.transformPosition(c[0], c[1], v);
            minX = Math.min(minX, v.x);
            minY = Math.min(minY, v.y);
            maxX = Math.max(maxX, v.x);
            maxY = Math.max(maxY, v.y);
        }
        int x0 = (int) Math.floor(minX), y0 = (int) Math.floor(minY);
        return new ScreenRectangle(x0, y0, (int) Math.ceil(maxX) - x0, (int) Math.ceil(maxY) - y0);
    }
}
