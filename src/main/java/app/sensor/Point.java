package app.sensor;

/**
 * A point in the image plane, as MathUtils scales and measures it.
 */
public interface Point {

    float getX();

    float getY();
}
