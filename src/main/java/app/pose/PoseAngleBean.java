/*
 * Holds one sample of six joint angles (the elbows, knees and shoulders on each side) together
 * with the time it was created. The getters and toString only read the public fields, which
 * callers can also change directly.
 */
package app.pose;

public class PoseAngleBean {
    public long createTime;
    public float rightElbow;
    public float leftElbow;
    public float rightKnee;
    public float leftKnee;
    public float rightShoulder;
    public float leftShoulder;

    /**
     * createTime is the last parameter here but the first field. Callers must pass it after the
     * six angles, which go right before left for elbows, then knees, then shoulders.
     */
    public PoseAngleBean(float rightElbow, float leftElbow, float rightKnee, float leftKnee, float rightShoulder, float leftShoulder,
                         long createTime) {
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

    /**
     * Prints createTime first and then the six angles in constructor order, for logging.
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
