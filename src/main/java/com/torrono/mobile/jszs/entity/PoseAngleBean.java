/*
 * Plain data holder for one timestamped sample of six joint angles: left and right elbow, knee and
 * shoulder. It has getters and setters and applies no checks, so the units and ranges of the
 * values are not fixed by this code.
 */
package com.torrono.mobile.jszs.entity;

public class PoseAngleBean {
    private long createTime;
    private float rightElbow;
    private float leftElbow;
    private float rightKnee;
    private float leftKnee;
    private float rightShoulder;
    private float leftShoulder;

    /**
     * Arguments come right before left for each joint, in the order elbow, knee, shoulder, with
     * createTime last, unlike the field order; swapping two float arguments still compiles without
     * warning.
     */
    public PoseAngleBean(float rightElbow, float leftElbow, float rightKnee, float leftKnee, float rightShoulder, float leftShoulder, long createTime) {
        this.createTime = createTime;
        this.rightElbow = rightElbow;
        this.leftElbow = leftElbow;
        this.rightKnee = rightKnee;
        this.leftKnee = leftKnee;
        this.rightShoulder = rightShoulder;
        this.leftShoulder = leftShoulder;
    }

    public long getCreateTime() {
        return createTime;
    }

    public float getLeftElbow() {
        return leftElbow;
    }

    public float getLeftKnee() {
        return leftKnee;
    }

    public float getLeftShoulder() {
        return leftShoulder;
    }

    public float getRightElbow() {
        return rightElbow;
    }

    public float getRightKnee() {
        return rightKnee;
    }

    public float getRightShoulder() {
        return rightShoulder;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLeftElbow(float leftElbow) {
        this.leftElbow = leftElbow;
    }

    public void setLeftKnee(float leftKnee) {
        this.leftKnee = leftKnee;
    }

    public void setLeftShoulder(float leftShoulder) {
        this.leftShoulder = leftShoulder;
    }

    public void setRightElbow(float rightElbow) {
        this.rightElbow = rightElbow;
    }

    public void setRightKnee(float rightKnee) {
        this.rightKnee = rightKnee;
    }

    public void setRightShoulder(float rightShoulder) {
        this.rightShoulder = rightShoulder;
    }

    /**
     * Prints createTime first, then the angles as right/left pairs, for example
     * PoseAngleBean{createTime=5, rightElbow=90.0, leftElbow=85.5, ...}, with the floats formatted
     * by string concatenation.
     */
    @Override
    public String toString() {
        return "PoseAngleBean{" +
                "createTime=" + createTime +
                ", rightElbow=" + rightElbow +
                ", leftElbow=" + leftElbow +
                ", rightKnee=" + rightKnee +
                ", leftKnee=" + leftKnee +
                ", rightShoulder=" + rightShoulder +
                ", leftShoulder=" + leftShoulder +
                '}';
    }
}
