/*
 * Wraps the platform sensor service for a small set of sensor types: light, accelerometer and
 * magnetic field, plus an orientation worked out from the last two. Callers first choose types
 * with enable, then call init to look up one sensor of each chosen type, then resume to start
 * receiving events. onSensorChanged stores each reading in fields that the getters read back, and
 * passes accelerometer readings on to a CalcAccelerometer. stop unregisters this listener from
 * every sensor it was registered for.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class ToolSensor implements SensorEventListener {
	
//-----------------------------------------------------------------------------------
//
//  内部参照可能変数
//
//-----------------------------------------------------------------------------------
	private SensorManager  mSensorManager  = null;                       // センサ管理
	private Sensor mAccelerometer = null;                                // 加速度センサ
	private Sensor mMagneticField = null;                                // 地磁気センサ
	private Sensor mOrientation   = null;                                // 方位センサ
	private Sensor mLight         = null;                                // 光量センサ
		
	private boolean mEnable_Accelerometer = false;
	private boolean mEnable_Magnetic = false;
	private boolean mEnable_Orientation = false;
	private boolean mEnable_Light = false;
	
	//作業用
	private float[] mValueLight = new float[1];
	/**
	 * getRotationMatrix accepts either 9 or 16 elements. The 16 used here makes the matrices 4x4.
	 */
	private static final int MATRIX_SIZE = 16;
	
	private float mMatrix_inR[]     = new float[MATRIX_SIZE];
	private float mMatrix_outR[]    = new float[MATRIX_SIZE];
	private float mMatrix_I[]       = new float[MATRIX_SIZE];
	
	/**
	 * getOrientation fills this with azimuth, pitch and roll, in radians.
	 */
	private float mValueOrientation[]    = new float[3];
	private float mValueMagnetic[]       = new float[3];
	private float mValueAccelerometer[]  = new float[3];
	private CalcAccelerometer mCalcAccelerometer = null;
	
public ToolSensor()
{
	mValueLight[0] = 0f;
	
	for(int iLoop=0; iLoop<3; iLoop++){
		mValueOrientation[iLoop] = 0f;
		mValueMagnetic[iLoop] = 0f;
		mValueAccelerometer[iLoop] = 0f;
	}
	mCalcAccelerometer = new CalcAccelerometer();
}

//-----------------------------------------------------------------------------------
//
//  設定
//
//-----------------------------------------------------------------------------------
public void enable(int iSensorType, boolean bEnable)
{
	// Only records the flag. Unknown types are ignored. init reads these flags, so they must be
	// set before init is called.
	switch(iSensorType){
	case Sensor.TYPE_ACCELEROMETER:
		mEnable_Accelerometer = bEnable;
		break;
	case Sensor.TYPE_MAGNETIC_FIELD:
		mEnable_Magnetic = bEnable;
		break;
	case Sensor.TYPE_ORIENTATION:
		mEnable_Orientation = bEnable;
		break;
	case Sensor.TYPE_LIGHT:
		mEnable_Light = bEnable;
		break;
	}
}
public boolean isEnable(int iSensorType)
{
	boolean bEnable = false;
	
	switch(iSensorType){
	case Sensor.TYPE_ACCELEROMETER:
		bEnable = mEnable_Accelerometer;
		break;
	case Sensor.TYPE_MAGNETIC_FIELD:
		bEnable = mEnable_Magnetic;
		break;
	case Sensor.TYPE_ORIENTATION:
		bEnable = mEnable_Orientation;
		break;
	case Sensor.TYPE_LIGHT:
		bEnable = mEnable_Light;
		break;
	}
	return bEnable;
}

	/**
	 * 初期設定
	 */
	public boolean init(Context context)
	{
		boolean bRet = true;
		
		ToolDbg.logout("init");
		
		release();
		
		try{
			// センサーマネージャのインスタンスを取得する
			mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			
			if(mSensorManager != null){
				// 使うセンサーを取得
				if(isEnable(Sensor.TYPE_LIGHT)){
					// Takes the first sensor the service lists for the type. If there is none, the
					// field keeps its previous value.
					List<Sensor> sensors_Light = mSensorManager.getSensorList(Sensor.TYPE_LIGHT);
					if(sensors_Light.size() > 0){
						mLight = sensors_Light.get(0); 
					}
				}
				
				if(isEnable(Sensor.TYPE_ACCELEROMETER)){
					// 加速度センサ
					List<Sensor> sensors_Accelerometer = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
					if(sensors_Accelerometer.size() > 0){
						mAccelerometer = sensors_Accelerometer.get(0); 
					}
				}
				
				if(isEnable(Sensor.TYPE_MAGNETIC_FIELD)){
					// 地磁気センサ
					List<Sensor> sensors_Magnetic = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
					if(sensors_Magnetic.size() > 0){
						mMagneticField = sensors_Magnetic.get(0);
					}
				}

			}else{
				bRet = false;
			}
		}catch(Exception e){
			// Any exception, such as one from a null context, makes init return false. Sensors
			// found before the exception stay set.
			bRet = false;
		}
		
		ToolDbg.logout("init -> " + bRet);
		
		return bRet;
	}
	
	/**
	 * リリース
	 */
	public boolean release()
	{
		return false;
	}
	
	/**
	 * センサーの情報が変化したときの処理
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Events are matched by reference against the sensor objects that init picked.
		if(event.sensor == null) return;
		
		//光量(Light)
		if(event.sensor == mLight){
			mValueLight[0] = event.values[0];
			ToolDbg.logout("light = " + mValueLight[0]);
		}
		
		//加速度(Accelerometer)
		if(event.sensor == mAccelerometer && mCalcAccelerometer!=null){
			// The event's values array is cloned rather than kept. Each event replaces the stored
			// array, so an array a caller got earlier keeps its old readings.
			mValueAccelerometer = event.values.clone();
			mCalcAccelerometer.setSensor_AcceleValue(event.values[0],event.values[1],event.values[2]);
		}
		
		//地磁気(Magnetic Field)
		if(event.sensor == mMagneticField){
			mValueMagnetic = event.values.clone();
		}
		
		//方位 (加速度と地磁気から算出)
		if(isEnable(Sensor.TYPE_ORIENTATION)){
			if(mValueAccelerometer != null && mValueMagnetic != null){
				// Recomputed after every event from any registered sensor while orientation is
				// enabled, using the latest stored accelerometer and magnetic arrays. The AXIS_X,
				// AXIS_Z remap is the usual one for a device held upright.
				SensorManager.getRotationMatrix(mMatrix_inR, mMatrix_I, mValueAccelerometer, mValueMagnetic);
				SensorManager.remapCoordinateSystem(mMatrix_inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, mMatrix_outR);
				SensorManager.getOrientation(mMatrix_outR, mValueOrientation);
			}
		}
	}
	
	/* 
	 * 各センサーの値を取得するメソッド 
	 */
	public float getLightValue(){                 // 光量センサー
	    return( mValueLight[0] );
	}
	public float[] getValueOrientation(){         // 方位
		// Returns the internal array itself, which getOrientation overwrites in place.
		return( mValueOrientation );
	}
	public float[] getValueMagnetic(){            // 地磁気センサー
	    return( mValueMagnetic );
	}
	public float[] getValueAccelerometer(){       // 加速度センサー
	    return( mValueAccelerometer );
	}
	public CalcAccelerometer getCalcAccelerometer(){
		return( mCalcAccelerometer );
	}
	
	/**
	 * センサーの精度が変化したときの処理
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int iAccuracy)
	{
	}
	
	public void resume()
	{
		//リスナーに登録
		if (mLight != null){
			// mSensorManager is set by init. Sensors are non-null only after init found them, so
			// resume registers nothing before init.
			mSensorManager.registerListener(this, mLight, SensorManager.SENSOR_DELAY_FASTEST);
		}
		if(mAccelerometer != null) {
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
		}
		if(mMagneticField != null) {
			mSensorManager.registerListener(this, mMagneticField, SensorManager.SENSOR_DELAY_FASTEST);
		}
		if(mOrientation != null) {
			mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_FASTEST);
		}
		
		if(mCalcAccelerometer!=null){
			// The calculator is reset each time registration is done.
			mCalcAccelerometer.setSensor_Reset();
		}
	}
	
	public void pause()
	{
	}
	
	public void stop()
	{
		//リスナーの登録を解除
		if(mSensorManager != null) {
			// unregisterListener with only the listener removes it from all of its sensors at
			// once.
			mSensorManager.unregisterListener(this);
		}
	}
	
	public void start()
	{
	}
	
	public void destroy()
	{
	}

}
