/*
 * Samples the gravity, linear-acceleration, gyroscope and rotation-vector sensors and sends their
 * latest readings every 50 ms. Sensor callbacks only overwrite four arrays. A separate RxJava
 * interval reads those arrays, scales both acceleration sets into units of g, and sends the 13
 * values through CommunicateManager tagged with role, or through KCPManager when role is 0.
 * register() starts the listeners and the timer, and unregister() stops both. Nothing is sent
 * while the chosen link reports it is not connected.
 */
package app.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.torrono.gamepad.CommunicateManager;
import com.torrono.gamepad.manager.KCPManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import util.PoseDataUtils;

public class SensorCollector implements SensorEventListener {

    public Context context;
    public SensorManager sensorManager;

    public Disposable timer;

    /**
     * Holds the latest gravity vector in m/s², which the timer negates and divides by standard
     * gravity before sending.
     */
    public float[] accelerometer = new float[3];
    public float[] linearAcceleration = new float[3];
    public float[] gyroscope = new float[3];
    /**
     * The rotation vector's x, y and z parts followed by its scalar part.
     */
    public float[] rotationVector = new float[4];

    /**
     * The player's role on a msgbean-protocol link (CommunicateManager); 0 sends over KCPManager's
     * old protocol.
     */
    public int role;

    /**
     * The sensor service is looked up once here and reused by register() and unregister().
     */
    public SensorCollector(Context context) {
        this.context = context;
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
    }

    public SensorCollector(Context context, int role) {
        this(context);
        this.role = role;
    }

    /**
     * 50 * 1000 is the sampling period in microseconds, so each sensor is asked for about one
     * reading every 50 ms, matching the send interval.
     */
    @SuppressLint("CheckResult")
    public void register(){
        // 注册TYPE_GRAVITY(重力传感器)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), 50 * 1000);
        // 注册TYPE_LINEAR_ACCELERATION(线性加速度传感器)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), 50 * 1000);
        // 注册TYPE_GYROSCOPE(陀螺仪)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 50 * 1000);
        // 注册TYPE_ROTATION_VECTOR
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), 50 * 1000);
        startTimer();
    }

    public void unregister(){
        sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY));
        sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION));
        sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
        sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
        stopTimer();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
            storeSensorValues(event);
    }

    public final void storeSensorValues(SensorEvent event) {
        // Each event overwrites only its own sensor's array, so a sensor that never reports leaves
        // zeros in its slot.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_GRAVITY://重力传感器
                System.arraycopy(event.values, 0, accelerometer, 0, accelerometer.length);
                break;

            case Sensor.TYPE_GYROSCOPE://陀螺仪
                System.arraycopy(event.values, 0, gyroscope, 0, gyroscope.length);
                break;

            case Sensor.TYPE_LINEAR_ACCELERATION://线性加速度传感器
                System.arraycopy(event.values, 0, linearAcceleration, 0, linearAcceleration.length);
                break;

            case Sensor.TYPE_ROTATION_VECTOR:
                // Copies four values, all of which the timer sends.
                System.arraycopy(event.values, 0, rotationVector, 0, rotationVector.length);
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public final void startTimer(){
        // Stopping first keeps a second register() call from leaving two intervals running.
        stopTimer();
        // Observable.interval ticks on RxJava's computation scheduler by default, so sending
        // happens off the sensor callback thread.
        timer = Observable.interval(50L, TimeUnit.MILLISECONDS)
                .subscribe(aLong -> {
                    // Dividing by STANDARD_GRAVITY turns m/s² into g. A phone lying flat reports
                    // gravity z near 9.81, which is sent as about -1.0 after negation.
                    if (role != 0) {
                        // The same 13 values as below, as a type-4 packet with devId = role.
                        if (CommunicateManager.getInstance().isConnected()) {
                            CommunicateManager.getInstance().sendRawData(PoseDataUtils.buildSensorData(role, new float[]{
                                    -(accelerometer[0] / SensorManager.STANDARD_GRAVITY), -(accelerometer[1] / SensorManager.STANDARD_GRAVITY), -(accelerometer[2] / SensorManager.STANDARD_GRAVITY),
                                    linearAcceleration[0] / SensorManager.STANDARD_GRAVITY, linearAcceleration[1] / SensorManager.STANDARD_GRAVITY, linearAcceleration[2] / SensorManager.STANDARD_GRAVITY,
                                    gyroscope[0], gyroscope[1], gyroscope[2],
                                    rotationVector[0], rotationVector[1], rotationVector[2], rotationVector[3]}));
                        }
                        return;
                    }
                    // The role-0 path sends the same 13 values in the same order, as separate
                    // arguments.
                    if (KCPManager.getInstance().isConnected()) {
                        KCPManager.getInstance().sendSensorMsg(
                                -(accelerometer[0] / SensorManager.STANDARD_GRAVITY),
                                -(accelerometer[1] / SensorManager.STANDARD_GRAVITY),
                                -(accelerometer[2] / SensorManager.STANDARD_GRAVITY),
                                linearAcceleration[0] / SensorManager.STANDARD_GRAVITY,
                                linearAcceleration[1] / SensorManager.STANDARD_GRAVITY,
                                linearAcceleration[2] / SensorManager.STANDARD_GRAVITY,
                                gyroscope[0],
                                gyroscope[1],
                                gyroscope[2],
                                rotationVector[0],
                                rotationVector[1],
                                rotationVector[2],
                                rotationVector[3]
                        );
                    }
                });
    }

    public final void stopTimer(){
        // A timer that was never started or is already disposed is left alone.
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
        }
    }
}
