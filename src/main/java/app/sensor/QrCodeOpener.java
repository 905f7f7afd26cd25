/*
 * A Runnable that, when run, opens QRCodeActivity from the held SensorActivity, passing "sensor"
 * as the second argument.
 */
package app.sensor;

import com.torrono.mobile.jszs.sensor.QRCodeActivity;
import com.torrono.mobile.jszs.sensor.SensorActivity;

public class QrCodeOpener implements Runnable {

    public final SensorActivity activity;

    public QrCodeOpener(SensorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        QRCodeActivity.start(this.activity, "sensor");
    }
}
