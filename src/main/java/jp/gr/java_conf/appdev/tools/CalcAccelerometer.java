package jp.gr.java_conf.appdev.tools;

/**
 * 加速度センサー値の保持
 * Keeps the last raw accelerometer values that ToolSensor passes in.
 */
public class CalcAccelerometer {

	/**
	 * 最新の加速度 (x, y, z) [m/s^2]
	 */
	private final float[] mValue = new float[3];

	public CalcAccelerometer() {
	}

	/**
	 * 加速度の設定 (SensorEvent.values の生の値)
	 */
	public void setSensor_AcceleValue(float x, float y, float z) {
		mValue[0] = x;
		mValue[1] = y;
		mValue[2] = z;
	}

	/**
	 * リセット (計測開始時) : the values go back to zero.
	 */
	public void setSensor_Reset() {
		mValue[0] = 0f;
		mValue[1] = 0f;
		mValue[2] = 0f;
	}
}
