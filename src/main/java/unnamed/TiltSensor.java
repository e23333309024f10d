package unnamed;

/**
 * One shared instance per GameContext, held in its tiltSensor field.
 */
public final class TiltSensor {
	public AccelerometerListener accelerometer;

	/**
	 * A new sensor starts disabled until the constructor calls enable.
	 */
	public boolean enabled;

	/**
	 * enable and disable do nothing when called twice, so start and stop run once each.
	 */
	public final void enable() {
		if (enabled == false) {
			enabled = true;
			accelerometer.start();
		}
	}

	/**
	 * Created lazily on first use. The constructor enables it at once.
	 */
	public static TiltSensor getInstance() {
		final GameContext game = GameContext.getInstance();

		// The first call both creates and starts the sensor, and later calls return that same
		// instance.
		if (game.tiltSensor == null) {
			game.tiltSensor = new TiltSensor();
		}

		return game.tiltSensor;
	}

	/**
	 * These fixed-point results are computed but never kept. The accelerometer must exist before enable()
	 * runs.
	 */
	public TiltSensor() {
		FixedMath.wrapChecked(FixedMath.quarterPi(16));
		FixedMath.wrapChecked(FixedMath.multiply(3, FixedMath.quarterPi(16)));
		FixedMath.wrapChecked(FixedMath.multiply(5, FixedMath.quarterPi(16)));
		FixedMath.wrapChecked(FixedMath.multiply(7, FixedMath.quarterPi(16)));
		FixedMath.zero();

		this.accelerometer = new AccelerometerListener();
		FixedMath.fromFloat(10.0F, 16);
		enable();
	}

	/**
	 * After disable, getInstance does not re-enable the sensor. Only enable does.
	 */
	public final void disable() {
		if (enabled) {
			enabled = false;
			accelerometer.stop();
		}
	}

}
