/*
 * Holds the latest accelerometer X, Y and Z readings, all starting at zero. start registers with
 * the system sensor service at normal delay and stop unregisters. onSensorChanged copies each
 * accelerometer reading into values while holding the lock on this object.
 */
package unnamed;

import android.hardware.SensorListener;
import android.hardware.SensorManager;

import ca.lanredex.flight.tetrispop.FlAndroidApp;

/**
 * Keeps the latest accelerometer values.
 */
public final class AccelerometerListener implements SensorListener {

	// The latest values (X,Y,Z)
	public float[] values;

	public SensorManager sensorManager;

	public AccelerometerListener() {
		values = new float[3];
		sensorManager = (SensorManager)FlAndroidApp.instance.getSystemService("sensor");

		for (int it = 0; it < 3; it++) {
			values[it] = 0.f;
		}
	}

	public final void start() {
		sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public final void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public final void onAccuracyChanged(int sensor, int accuracy) {
		// Ignore the event
	}

	@Override
	public final void onSensorChanged(int sensor, float[] values) {
		if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
			// A reader that also synchronizes on this listener sees all three axes from the same
			// event.
			synchronized (this) {
				for (int i = 0; i < 3; i++) {
					this.values[i] = values[i];
				}
			}
		}

	}
}
