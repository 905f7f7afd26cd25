/*
 * Plain mutable holder for six float angles: right and left values for angle, knee and shoulder.
 * Values come in together through the constructor or setData, or one at a time through the
 * setters. No range or NaN checks are made, and toString renders all six.
 */
package com.torrono.gamepad.parser;

public class PoseAngleDataBean {
    private float rightAngle;
    private float leftAngle;
    private float rightKnee;
    private float leftKnee;
    private float rightShoulder;
    private float leftShoulder;

    /**
     * Parameters are positional and alternate right then left for each joint, so swapping two
     * arguments still compiles but stores the values in the wrong fields.
     */
    public PoseAngleDataBean(float rightAngle, float leftAngle, float rightKnee, float leftKnee, float rightShoulder, float leftShoulder) {
        this.rightAngle = rightAngle;
        this.leftAngle = leftAngle;
        this.rightKnee = rightKnee;
        this.leftKnee = leftKnee;
        this.rightShoulder = rightShoulder;
        this.leftShoulder = leftShoulder;
    }

    public float getLeftAngle() {
        return leftAngle;
    }

    public float getLeftKnee() {
        return leftKnee;
    }

    public float getLeftShoulder() {
        return leftShoulder;
    }

    public float getRightAngle() {
        return rightAngle;
    }

    public float getRightKnee() {
        return rightKnee;
    }

    public float getRightShoulder() {
        return rightShoulder;
    }

    /**
     * Takes the same argument order as the constructor, so one instance can be refilled in a
     * single call.
     */
    public void setData(float rightAngle, float leftAngle, float rightKnee, float leftKnee, float rightShoulder, float leftShoulder) {
        this.rightAngle = rightAngle;
        this.leftAngle = leftAngle;
        this.rightKnee = rightKnee;
        this.leftKnee = leftKnee;
        this.rightShoulder = rightShoulder;
        this.leftShoulder = leftShoulder;
    }

    public void setLeftAngle(float leftAngle) {
        this.leftAngle = leftAngle;
    }

    public void setLeftKnee(float leftKnee) {
        this.leftKnee = leftKnee;
    }

    public void setLeftShoulder(float leftShoulder) {
        this.leftShoulder = leftShoulder;
    }

    public void setRightAngle(float rightAngle) {
        this.rightAngle = rightAngle;
    }

    public void setRightKnee(float rightKnee) {
        this.rightKnee = rightKnee;
    }

    public void setRightShoulder(float rightShoulder) {
        this.rightShoulder = rightShoulder;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order using Java's float-to-string form, for example
        // PoseAngleDataBean{rightAngle=1.0, leftAngle=2.0, ...}.
        return "PoseAngleDataBean{"
                + "rightAngle=" + rightAngle +
                ", leftAngle=" + leftAngle +
                ", rightKnee=" + rightKnee +
                ", leftKnee=" + leftKnee +
                ", rightShoulder=" + rightShoulder +
                ", leftShoulder=" + leftShoulder +
                '}';
    }
}
