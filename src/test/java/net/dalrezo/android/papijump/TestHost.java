package net.dalrezo.android.papijump;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Plays the phone's part: the bound announce service and the accelerometer. */
final class TestHost {
	static MyAMService bindAnnounceService() {
		Application app = RuntimeEnvironment.getApplication();
		MyAMService service = Robolectric.setupService(MyAMService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MyAMService.class), service.onBind(null));
		return service;
	}

	static SensorManager sensorManager() {
		return (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Gives the device an accelerometer, listed in its full sensor list as on a phone. */
	static void addAccelerometer() {
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager()).addSensor(sensor);
		List<Sensor> full = ReflectionHelpers.getField(sensorManager(), "mFullSensorsList");
		full.add(sensor);
	}

	/** Reports a reading of the accelerometer to its listeners. */
	static void tilt(float x) {
		SensorManager sm = sensorManager();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, 0, 9.8f })
				.setTimestamp(System.nanoTime())
				.build());
	}

	/** Presses the Menu key on a screen. */
	static void menu(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	/** Runs what waits on the main looper, such as a dialog button's listener. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The URL of the web page that the app last opened in the browser. */
	static String openedUrl() {
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}
}
