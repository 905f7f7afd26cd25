/*
 * Holds thirteen named two-dimensional points as 26 float fields, carried on top of the header
 * values that the constructor hands to the Packet superclass. The constructor, toArray and
 * toString all use one fixed point order: right shoulder, elbow and wrist, then the left ones,
 * right hip, knee and ankle, then the left ones, then nose. Each point is an X then a Y value. The
 * values can be read or replaced one at a time through the getters and setters. toArray flattens
 * them into one array in that same order.
 */
package com.torrono.gamepad.parser;

public class PoseCoordinatePacket extends Packet {

    /**
     * The first six parameters are header values; the 26 floats that follow come in X/Y pairs in
     * the same order toArray writes them. Every coordinate parameter is a float and none is
     * checked, so swapping two arguments still compiles and silently stores the points in the
     * wrong fields.
     */
    public PoseCoordinatePacket(byte[] buffer, byte ver, byte
            msgType, int serialNo, byte devId, int length, float rightShoulderX, float rightShoulderY,
                                float rightElbowX, float rightElbowY, float rightWristX, float
                                        rightWristY,
                                float leftShoulderX, float leftShoulderY, float leftElbowX, float
                                        leftElbowY, float leftWristX, float leftWristY,
                                float rightHipX, float rightHipY, float rightKneeX, float rightKneeY,
                                float rightAnkleX, float rightAnkleY,
                                float leftHipX, float leftHipY, float leftKneeX, float
                                        leftKneeY, float leftAnkleX, float leftAnkleY,
                                float noseX, float noseY
    ) {
        // Java requires the superclass constructor to run first, so the header is stored before
        // any coordinate field is assigned.
        super(buffer, ver, msgType, serialNo, devId, length);
        this.rightShoulderX = rightShoulderX;
        this.rightShoulderY = rightShoulderY;
        this.rightElbowX = rightElbowX;
        this.rightElbowY = rightElbowY;
        this.rightWristX = rightWristX;
        this.rightWristY = rightWristY;

        this.leftShoulderX = leftShoulderX;
        this.leftShoulderY = leftShoulderY;
        this.leftElbowX = leftElbowX;
        this.leftElbowY = leftElbowY;
        this.leftWristX = leftWristX;
        this.leftWristY = leftWristY;

        this.rightHipX = rightHipX;
        this.rightHipY = rightHipY;
        this.rightKneeX = rightKneeX;
        this.rightKneeY = rightKneeY;
        this.rightAnkleX = rightAnkleX;
        this.rightAnkleY = rightAnkleY;

        this.leftHipX = leftHipX;
        this.leftHipY = leftHipY;
        this.leftKneeX = leftKneeX;
        this.leftKneeY = leftKneeY;
        this.leftAnkleX = leftAnkleX;
        this.leftAnkleY = leftAnkleY;

        this.noseX = noseX;
        this.noseY = noseY;
    }

    /**
     * The coordinate fields are declared in two places: the first two pairs here, the other eleven
     * after toArray. The constructor assigns all 26, so none is left at its default of zero.
     */
    private float rightShoulderX;
    private float rightShoulderY;

    private float rightElbowX;
    private float rightElbowY;

    /**
     * Each getter returns the stored value unchanged. That is the value from the constructor or
     * from the latest matching setter; there is no range check or conversion.
     */
    public float getLeftAnkleX() {
        return leftAnkleX;
    }

    public float getLeftAnkleY() {
        return leftAnkleY;
    }

    public float getLeftElbowX() {
        return leftElbowX;
    }

    public float getLeftElbowY() {
        return leftElbowY;
    }

    public float getLeftHipX() {
        return leftHipX;
    }

    public float getLeftHipY() {
        return leftHipY;
    }

    public float getLeftKneeX() {
        return leftKneeX;
    }

    public float getLeftKneeY() {
        return leftKneeY;
    }

    public float getLeftShoulderX() {
        return leftShoulderX;
    }

    public float getLeftShoulderY() {
        return leftShoulderY;
    }

    public float getLeftWristX() {
        return leftWristX;
    }

    public float getLeftWristY() {
        return leftWristY;
    }

    public float getNoseX() {
        return noseX;
    }

    public float getNoseY() {
        return noseY;
    }

    public float getRightAnkleX() {
        return rightAnkleX;
    }

    public float getRightAnkleY() {
        return rightAnkleY;
    }

    public float getRightElbowX() {
        return rightElbowX;
    }

    public float getRightElbowY() {
        return rightElbowY;
    }

    public float getRightHipX() {
        return rightHipX;
    }

    public float getRightHipY() {
        return rightHipY;
    }

    public float getRightKneeX() {
        return rightKneeX;
    }

    public float getRightKneeY() {
        return rightKneeY;
    }

    public float getRightShoulderX() {
        return rightShoulderX;
    }

    public float getRightShoulderY() {
        return rightShoulderY;
    }

    public float getRightWristX() {
        return rightWristX;
    }

    public float getRightWristY() {
        return rightWristY;
    }

    /**
     * Each setter overwrites a single coordinate and leaves its partner and all other points
     * alone. An array that toArray already returned keeps the old value, because toArray copies
     * values when it is called.
     */
    public void setLeftAnkleX(float leftAnkleX) {
        this.leftAnkleX = leftAnkleX;
    }

    public void setLeftAnkleY(float leftAnkleY) {
        this.leftAnkleY = leftAnkleY;
    }

    public void setLeftElbowX(float leftElbowX) {
        this.leftElbowX = leftElbowX;
    }

    public void setLeftElbowY(float leftElbowY) {
        this.leftElbowY = leftElbowY;
    }

    public void setLeftHipX(float leftHipX) {
        this.leftHipX = leftHipX;
    }

    public void setLeftHipY(float leftHipY) {
        this.leftHipY = leftHipY;
    }

    public void setLeftKneeX(float leftKneeX) {
        this.leftKneeX = leftKneeX;
    }

    public void setLeftKneeY(float leftKneeY) {
        this.leftKneeY = leftKneeY;
    }

    public void setLeftShoulderX(float leftShoulderX) {
        this.leftShoulderX = leftShoulderX;
    }

    public void setLeftShoulderY(float leftShoulderY) {
        this.leftShoulderY = leftShoulderY;
    }

    public void setLeftWristX(float leftWristX) {
        this.leftWristX = leftWristX;
    }

    public void setLeftWristY(float leftWristY) {
        this.leftWristY = leftWristY;
    }

    public void setNoseX(float noseX) {
        this.noseX = noseX;
    }

    public void setNoseY(float noseY) {
        this.noseY = noseY;
    }

    public void setRightAnkleX(float rightAnkleX) {
        this.rightAnkleX = rightAnkleX;
    }

    public void setRightAnkleY(float rightAnkleY) {
        this.rightAnkleY = rightAnkleY;
    }

    public void setRightElbowX(float rightElbowX) {
        this.rightElbowX = rightElbowX;
    }

    public void setRightElbowY(float rightElbowY) {
        this.rightElbowY = rightElbowY;
    }

    public void setRightHipX(float rightHipX) {
        this.rightHipX = rightHipX;
    }

    public void setRightHipY(float rightHipY) {
        this.rightHipY = rightHipY;
    }

    public void setRightKneeX(float rightKneeX) {
        this.rightKneeX = rightKneeX;
    }

    public void setRightKneeY(float rightKneeY) {
        this.rightKneeY = rightKneeY;
    }

    public void setRightShoulderX(float rightShoulderX) {
        this.rightShoulderX = rightShoulderX;
    }

    public void setRightShoulderY(float rightShoulderY) {
        this.rightShoulderY = rightShoulderY;
    }

    public void setRightWristX(float rightWristX) {
        this.rightWristX = rightWristX;
    }

    public void setRightWristY(float rightWristY) {
        this.rightWristY = rightWristY;
    }

    /**
     * Builds a new array on each call and boxes every float into a Float. Point number k of the
     * fixed order lands at index 2k for X and 2k+1 for Y. For example, the left knee is point 10,
     * so leftKneeX is at index 20 and leftKneeY at index 21.
     */
    public Float[] toArray() {
        // The size is 13 points times 2 coordinates. Adding a point means changing this size, the
        // index assignments, the constructor and toString together.
        Float[] points2D = new Float[26];
        points2D[0] = rightShoulderX;
        points2D[1] = rightShoulderY;

        points2D[2] = rightElbowX;
        points2D[3] = rightElbowY;

        points2D[4] = rightWristX;
        points2D[5] = rightWristY;

        points2D[6] = leftShoulderX;
        points2D[7] = leftShoulderY;

        points2D[8] = leftElbowX;
        points2D[9] = leftElbowY;

        points2D[10] = leftWristX;
        points2D[11] = leftWristY;

        points2D[12] = rightHipX;
        points2D[13] = rightHipY;

        points2D[14] = rightKneeX;
        points2D[15] = rightKneeY;

        points2D[16] = rightAnkleX;
        points2D[17] = rightAnkleY;

        points2D[18] = leftHipX;
        points2D[19] = leftHipY;

        points2D[20] = leftKneeX;
        points2D[21] = leftKneeY;

        points2D[22] = leftAnkleX;
        points2D[23] = leftAnkleY;

        // The nose is point 12, so it takes the last two slots, 24 and 25.
        points2D[24] = noseX;
        points2D[25] = noseY;

        return points2D;

    }

    /**
     * The remaining eleven coordinate pairs, declared in the same order as the constructor
     * parameters.
     */
    private float rightWristX;
    private float rightWristY;

    private float leftShoulderX;
    private float leftShoulderY;

    private float leftElbowX;
    private float leftElbowY;

    private float leftWristX;
    private float leftWristY;

    private float rightHipX;
    private float rightHipY;

    private float rightKneeX;
    private float rightKneeY;

    private float rightAnkleX;
    private float rightAnkleY;

    private float leftHipX;
    private float leftHipY;

    private float leftKneeX;
    private float leftKneeY;

    private float leftAnkleX;
    private float leftAnkleY;

    private float noseX;
    private float noseY;

    @Override
    public String toString() {
        // Lists the 26 values in toArray order, then appends the superclass string after the
        // closing brace, so header values appear at the end.
        return "PersonCoordinatePacket{" +
                "rightShoulderX=" + rightShoulderX +
                ", rightShoulderY=" + rightShoulderY +
                ", rightElbowX=" + rightElbowX +
                ", rightElbowY=" + rightElbowY +
                ", rightWristX=" + rightWristX +
                ", rightWristY=" + rightWristY +
                ", leftShoulderX=" + leftShoulderX +
                ", leftShoulderY=" + leftShoulderY +
                ", leftElbowX=" + leftElbowX +
                ", leftElbowY=" + leftElbowY +
                ", leftWristX=" + leftWristX +
                ", leftWristY=" + leftWristY +
                ", rightHipX=" + rightHipX +
                ", rightHipY=" + rightHipY +
                ", rightKneeX=" + rightKneeX +
                ", rightKneeY=" + rightKneeY +
                ", rightAnkleX=" + rightAnkleX +
                ", rightAnkleY=" + rightAnkleY +
                ", leftHipX=" + leftHipX +
                ", leftHipY=" + leftHipY +
                ", leftKneeX=" + leftKneeX +
                ", leftKneeY=" + leftKneeY +
                ", leftAnkleX=" + leftAnkleX +
                ", leftAnkleY=" + leftAnkleY +
                ", noseX=" + noseX +
                ", noseY=" + noseY +
                "} " + super.toString();
    }
}
