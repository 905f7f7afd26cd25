package pose;

import app.sensor.Point;

/**
 * One body landmark of a detected pose: x and y in the image (normalised 0..1 with y pointing
 * down, or in pixels for drawing), z the depth in the same units as x (smaller is nearer), and
 * visibility the likelihood 0..1 that the landmark is in view.
 */
public class Keypoint implements Point {
    private final float x;
    private final float y;
    private final float z;
    private final float visibility;

    public Keypoint(float x, float y, float z, float visibility) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.visibility = visibility;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public float getVisibility() {
        return visibility;
    }
}
