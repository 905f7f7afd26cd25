/*
 * Holds one body pose as 51 float coordinates: X, Y and Z for seventeen points, namely both
 * shoulders, elbows, wrists, hips, knees, ankles, heels and foot index points, plus the nose. The
 * constructor must be given every value at once, since it is the only constructor. Afterwards,
 * getters read and setters overwrite single coordinates without any checking, scaling or
 * conversion. toString renders all values in field order as one string.
 */
package com.torrono.gamepad.parser;

/**
 * Every coordinate is a primitive float, so no field can be null and each holds a number once the
 * constructor returns. A coordinate the caller has no reading for must still be passed as some
 * float, such as 0f or Float.NaN, and the class keeps no flag telling a real reading from such a
 * placeholder.
 */
public class PoseCoordinateDataBean {

    // 　左右肘关节、肩关节
    private float rightShoulderX;
    /**
     * The first 26 fields hold only X and Y; the Z values sit in a later block. One 3D point such
     * as the right shoulder is therefore spread over rightShoulderX, rightShoulderY and
     * rightShoulderZ in two places.
     */
    private float rightShoulderY;
    private float rightElbowX;
    private float rightElbowY;
    private float rightWristX;
    private float rightWristY;
    private float leftShoulderX;
    private float leftShoulderY;
    private float leftElbowX;
    private float leftElbowY;
    private float leftWristX;
    private float leftWristY;

    // 　左右膝关节
    private float rightHipX;
    /**
     * Hip, knee and ankle X/Y follow the same right-then-left order as the arm block above, and
     * the constructor expects them in that order too.
     */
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

    // 鼻子
    private float noseX;
    /**
     * The nose is the only unpaired point; its X and Y close the 2D block, and noseZ closes the Z
     * block below.
     */
    private float noseY;

    // 左右肘关节、肩关节
    private float rightShoulderZ;
    /**
     * Z fields repeat the 2D order exactly (right arm, left arm, right leg, left leg, nose), so
     * the nth Z field belongs to the same joint as the nth X/Y pair.
     */
    private float rightElbowZ;
    private float rightWristZ;
    private float leftShoulderZ;
    private float leftElbowZ;
    private float leftWristZ;

    // 左右膝关节的
    private float rightHipZ;
    private float rightKneeZ;
    private float rightAnkleZ;

    /**
     * Left leg depths, matching leftHipX/Y, leftKneeX/Y and leftAnkleX/Y above.
     */
    private float leftHipZ;
    private float leftKneeZ;
    private float leftAnkleZ;

    // 鼻子
    private float noseZ;

    /**
     * Heels and foot index points are stored unlike the joints above: each keeps its X, Y and Z
     * together, left side before right. The constructor takes them as triples in this same order.
     */
    private float leftHeelX;
    private float leftHeelY;
    private float leftHeelZ;
    private float rightHeelX;
    private float rightHeelY;
    private float rightHeelZ;
    private float leftFootIndexX;
    private float leftFootIndexY;
    private float leftFootIndexZ;
    private float rightFootIndexX;
    private float rightFootIndexY;
    private float rightFootIndexZ;

    /**
     * All 51 arguments are positional floats, so the compiler cannot catch two swapped values. The
     * order is the 26 X/Y values, then the 13 Z values, then the triples for left heel, right
     * heel, left foot index and right foot index. A call with 50 floats fails to compile, but one
     * that swaps leftHeelZ and rightHeelX compiles and stores both in the wrong fields.
     */
    public PoseCoordinateDataBean(float rightShoulderX, float rightShoulderY, float rightElbowX, float rightElbowY,
                                  float rightWristX, float rightWristY, float leftShoulderX, float leftShoulderY, float leftElbowX,
                                  float leftElbowY, float leftWristX, float leftWristY, float rightHipX, float rightHipY,
                                  float rightKneeX, float rightKneeY, float rightAnkleX, float rightAnkleY, float leftHipX,
                                  float leftHipY, float leftKneeX, float leftKneeY, float leftAnkleX, float leftAnkleY,
                                  float noseX, float noseY, float rightShoulderZ, float rightElbowZ, float rightWristZ,
                                  float leftShoulderZ, float leftElbowZ, float leftWristZ, float rightHipZ, float rightKneeZ,
                                  float rightAnkleZ, float leftHipZ, float leftKneeZ, float leftAnkleZ, float noseZ,
                                  float leftHeelX, float leftHeelY, float leftHeelZ,
                                  float rightHeelX, float rightHeelY, float rightHeelZ,
                                  float leftFootIndexX, float leftFootIndexY, float leftFootIndexZ,
                                  float rightFootIndexX, float rightFootIndexY, float rightFootIndexZ) {
        // Each argument is stored unchanged, with no range check, clamping or NaN test. Negative,
        // huge or non-finite values therefore pass straight through to every getter and to
        // toString.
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
        // Z assignments start here and keep the joint order of the X/Y assignments above; the last
        // twelve lines copy the heel and foot index triples.
        this.rightShoulderZ = rightShoulderZ;
        this.rightElbowZ = rightElbowZ;
        this.rightWristZ = rightWristZ;
        this.leftShoulderZ = leftShoulderZ;
        this.leftElbowZ = leftElbowZ;
        this.leftWristZ = leftWristZ;
        this.rightHipZ = rightHipZ;
        this.rightKneeZ = rightKneeZ;
        this.rightAnkleZ = rightAnkleZ;
        this.leftHipZ = leftHipZ;
        this.leftKneeZ = leftKneeZ;
        this.leftAnkleZ = leftAnkleZ;
        this.noseZ = noseZ;
        this.leftHeelX = leftHeelX;
        this.leftHeelY = leftHeelY;
        this.leftHeelZ = leftHeelZ;
        this.rightHeelX = rightHeelX;
        this.rightHeelY = rightHeelY;
        this.rightHeelZ = rightHeelZ;
        this.leftFootIndexX = leftFootIndexX;
        this.leftFootIndexY = leftFootIndexY;
        this.leftFootIndexZ = leftFootIndexZ;
        this.rightFootIndexX = rightFootIndexX;
        this.rightFootIndexY = rightFootIndexY;
        this.rightFootIndexZ = rightFootIndexZ;
    }

    /**
     * Getters run alphabetically by joint rather than in field order. Each returns the stored
     * float as it is, with no recomputation, so a value changed through a setter is what every
     * later call sees.
     */
    public float getLeftAnkleX() {
        return leftAnkleX;
    }

    public float getLeftAnkleY() {
        return leftAnkleY;
    }

    public float getLeftAnkleZ() {
        return leftAnkleZ;
    }

    public float getLeftElbowX() {
        return leftElbowX;
    }

    public float getLeftElbowY() {
        return leftElbowY;
    }

    public float getLeftElbowZ() {
        return leftElbowZ;
    }

    /**
     * Foot index and heel values come only from the last four constructor triples or their
     * setters; nothing derives them from the ankle fields.
     */
    public float getLeftFootIndexX() {
        return leftFootIndexX;
    }

    public float getLeftFootIndexY() {
        return leftFootIndexY;
    }

    public float getLeftFootIndexZ() {
        return leftFootIndexZ;
    }

    public float getLeftHeelX() {
        return leftHeelX;
    }

    public float getLeftHeelY() {
        return leftHeelY;
    }

    public float getLeftHeelZ() {
        return leftHeelZ;
    }

    public float getLeftHipX() {
        return leftHipX;
    }

    public float getLeftHipY() {
        return leftHipY;
    }

    public float getLeftHipZ() {
        return leftHipZ;
    }

    public float getLeftKneeX() {
        return leftKneeX;
    }

    public float getLeftKneeY() {
        return leftKneeY;
    }

    public float getLeftKneeZ() {
        return leftKneeZ;
    }

    public float getLeftShoulderX() {
        return leftShoulderX;
    }

    public float getLeftShoulderY() {
        return leftShoulderY;
    }

    public float getLeftShoulderZ() {
        return leftShoulderZ;
    }

    public float getLeftWristX() {
        return leftWristX;
    }

    public float getLeftWristY() {
        return leftWristY;
    }

    public float getLeftWristZ() {
        return leftWristZ;
    }

    /**
     * The nose getters have no left/right counterpart, so code that pairs or mirrors sides has
     * nothing to match them with.
     */
    public float getNoseX() {
        return noseX;
    }

    public float getNoseY() {
        return noseY;
    }

    public float getNoseZ() {
        return noseZ;
    }

    /**
     * Right-side getters mirror the left-side ones above. Reading a whole joint takes three calls,
     * for example getRightKneeX, getRightKneeY and getRightKneeZ for the right knee.
     */
    public float getRightAnkleX() {
        return rightAnkleX;
    }

    public float getRightAnkleY() {
        return rightAnkleY;
    }

    public float getRightAnkleZ() {
        return rightAnkleZ;
    }

    public float getRightElbowX() {
        return rightElbowX;
    }

    public float getRightElbowY() {
        return rightElbowY;
    }

    public float getRightElbowZ() {
        return rightElbowZ;
    }

    public float getRightFootIndexX() {
        return rightFootIndexX;
    }

    public float getRightFootIndexY() {
        return rightFootIndexY;
    }

    public float getRightFootIndexZ() {
        return rightFootIndexZ;
    }

    public float getRightHeelX() {
        return rightHeelX;
    }

    public float getRightHeelY() {
        return rightHeelY;
    }

    public float getRightHeelZ() {
        return rightHeelZ;
    }

    public float getRightHipX() {
        return rightHipX;
    }

    public float getRightHipY() {
        return rightHipY;
    }

    public float getRightHipZ() {
        return rightHipZ;
    }

    public float getRightKneeX() {
        return rightKneeX;
    }

    public float getRightKneeY() {
        return rightKneeY;
    }

    public float getRightKneeZ() {
        return rightKneeZ;
    }

    public float getRightShoulderX() {
        return rightShoulderX;
    }

    public float getRightShoulderY() {
        return rightShoulderY;
    }

    public float getRightShoulderZ() {
        return rightShoulderZ;
    }

    public float getRightWristX() {
        return rightWristX;
    }

    public float getRightWristY() {
        return rightWristY;
    }

    public float getRightWristZ() {
        return rightWristZ;
    }

    /**
     * Setters, also alphabetical, overwrite one coordinate in place and touch nothing else. Moving
     * a joint therefore takes three calls, and between them the object holds a mix of old and new
     * values for that joint.
     */
    public void setLeftAnkleX(float leftAnkleX) {
        this.leftAnkleX = leftAnkleX;
    }

    public void setLeftAnkleY(float leftAnkleY) {
        this.leftAnkleY = leftAnkleY;
    }

    public void setLeftAnkleZ(float leftAnkleZ) {
        this.leftAnkleZ = leftAnkleZ;
    }

    public void setLeftElbowX(float leftElbowX) {
        this.leftElbowX = leftElbowX;
    }

    public void setLeftElbowY(float leftElbowY) {
        this.leftElbowY = leftElbowY;
    }

    public void setLeftElbowZ(float leftElbowZ) {
        this.leftElbowZ = leftElbowZ;
    }

    public void setLeftFootIndexX(float leftFootIndexX) {
        this.leftFootIndexX = leftFootIndexX;
    }

    public void setLeftFootIndexY(float leftFootIndexY) {
        this.leftFootIndexY = leftFootIndexY;
    }

    public void setLeftFootIndexZ(float leftFootIndexZ) {
        this.leftFootIndexZ = leftFootIndexZ;
    }

    public void setLeftHeelX(float leftHeelX) {
        this.leftHeelX = leftHeelX;
    }

    public void setLeftHeelY(float leftHeelY) {
        this.leftHeelY = leftHeelY;
    }

    public void setLeftHeelZ(float leftHeelZ) {
        this.leftHeelZ = leftHeelZ;
    }

    public void setLeftHipX(float leftHipX) {
        this.leftHipX = leftHipX;
    }

    public void setLeftHipY(float leftHipY) {
        this.leftHipY = leftHipY;
    }

    public void setLeftHipZ(float leftHipZ) {
        this.leftHipZ = leftHipZ;
    }

    public void setLeftKneeX(float leftKneeX) {
        this.leftKneeX = leftKneeX;
    }

    public void setLeftKneeY(float leftKneeY) {
        this.leftKneeY = leftKneeY;
    }

    public void setLeftKneeZ(float leftKneeZ) {
        this.leftKneeZ = leftKneeZ;
    }

    public void setLeftShoulderX(float leftShoulderX) {
        this.leftShoulderX = leftShoulderX;
    }

    public void setLeftShoulderY(float leftShoulderY) {
        this.leftShoulderY = leftShoulderY;
    }

    public void setLeftShoulderZ(float leftShoulderZ) {
        this.leftShoulderZ = leftShoulderZ;
    }

    public void setLeftWristX(float leftWristX) {
        this.leftWristX = leftWristX;
    }

    public void setLeftWristY(float leftWristY) {
        this.leftWristY = leftWristY;
    }

    public void setLeftWristZ(float leftWristZ) {
        this.leftWristZ = leftWristZ;
    }

    public void setNoseX(float noseX) {
        this.noseX = noseX;
    }

    public void setNoseY(float noseY) {
        this.noseY = noseY;
    }

    public void setNoseZ(float noseZ) {
        this.noseZ = noseZ;
    }

    /**
     * Right-side setters behave like the left-side ones: no validation is done, and the new value
     * is what later getters and toString report.
     */
    public void setRightAnkleX(float rightAnkleX) {
        this.rightAnkleX = rightAnkleX;
    }

    public void setRightAnkleY(float rightAnkleY) {
        this.rightAnkleY = rightAnkleY;
    }

    public void setRightAnkleZ(float rightAnkleZ) {
        this.rightAnkleZ = rightAnkleZ;
    }

    public void setRightElbowX(float rightElbowX) {
        this.rightElbowX = rightElbowX;
    }

    public void setRightElbowY(float rightElbowY) {
        this.rightElbowY = rightElbowY;
    }

    public void setRightElbowZ(float rightElbowZ) {
        this.rightElbowZ = rightElbowZ;
    }

    public void setRightFootIndexX(float rightFootIndexX) {
        this.rightFootIndexX = rightFootIndexX;
    }

    public void setRightFootIndexY(float rightFootIndexY) {
        this.rightFootIndexY = rightFootIndexY;
    }

    public void setRightFootIndexZ(float rightFootIndexZ) {
        this.rightFootIndexZ = rightFootIndexZ;
    }

    public void setRightHeelX(float rightHeelX) {
        this.rightHeelX = rightHeelX;
    }

    public void setRightHeelY(float rightHeelY) {
        this.rightHeelY = rightHeelY;
    }

    public void setRightHeelZ(float rightHeelZ) {
        this.rightHeelZ = rightHeelZ;
    }

    public void setRightHipX(float rightHipX) {
        this.rightHipX = rightHipX;
    }

    public void setRightHipY(float rightHipY) {
        this.rightHipY = rightHipY;
    }

    public void setRightHipZ(float rightHipZ) {
        this.rightHipZ = rightHipZ;
    }

    public void setRightKneeX(float rightKneeX) {
        this.rightKneeX = rightKneeX;
    }

    public void setRightKneeY(float rightKneeY) {
        this.rightKneeY = rightKneeY;
    }

    public void setRightKneeZ(float rightKneeZ) {
        this.rightKneeZ = rightKneeZ;
    }

    public void setRightShoulderX(float rightShoulderX) {
        this.rightShoulderX = rightShoulderX;
    }

    public void setRightShoulderY(float rightShoulderY) {
        this.rightShoulderY = rightShoulderY;
    }

    public void setRightShoulderZ(float rightShoulderZ) {
        this.rightShoulderZ = rightShoulderZ;
    }

    public void setRightWristX(float rightWristX) {
        this.rightWristX = rightWristX;
    }

    public void setRightWristY(float rightWristY) {
        this.rightWristY = rightWristY;
    }

    public void setRightWristZ(float rightWristZ) {
        this.rightWristZ = rightWristZ;
    }

    /**
     * toString is the only Object method overridden here, so equals still compares by identity:
     * two beans holding the same 51 coordinates are not equal under equals.
     */
    @Override
    public String toString() {
        // Fields print in declaration order, not in the alphabetical getter order, and each float
        // goes through Java's string conversion. For example, a bean whose first two values are
        // 0.5f and 1.0f starts with "PoseCoordinateDataBean{rightShoulderX=0.5,
        // rightShoulderY=1.0", and a NaN coordinate prints as "NaN".
        return "PoseCoordinateDataBean{" +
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
                ", rightShoulderZ=" + rightShoulderZ +
                ", rightElbowZ=" + rightElbowZ +
                ", rightWristZ=" + rightWristZ +
                ", leftShoulderZ=" + leftShoulderZ +
                ", leftElbowZ=" + leftElbowZ +
                ", leftWristZ=" + leftWristZ +
                ", rightHipZ=" + rightHipZ +
                ", rightKneeZ=" + rightKneeZ +
                ", rightAnkleZ=" + rightAnkleZ +
                ", leftHipZ=" + leftHipZ +
                ", leftKneeZ=" + leftKneeZ +
                ", leftAnkleZ=" + leftAnkleZ +
                ", noseZ=" + noseZ +
                ", leftHeelX=" + leftHeelX +
                ", leftHeelY=" + leftHeelY +
                ", leftHeelZ=" + leftHeelZ +
                ", rightHeelX=" + rightHeelX +
                ", rightHeelY=" + rightHeelY +
                ", rightHeelZ=" + rightHeelZ +
                ", leftFootIndexX=" + leftFootIndexX +
                ", leftFootIndexY=" + leftFootIndexY +
                ", leftFootIndexZ=" + leftFootIndexZ +
                ", rightFootIndexX=" + rightFootIndexX +
                ", rightFootIndexY=" + rightFootIndexY +
                ", rightFootIndexZ=" + rightFootIndexZ +
                '}';
    }
}
