/*
 * Sets up a simulated phone under Robolectric, launches MainActivity against it, and prints the
 * battery, temperature and compass texts it shows. Call phone before building the activity, so the
 * flash feature, camera "0" and orientation sensor already exist when it starts. battery and
 * orientation each idle the main looper, so the activity has handled the input before a caller
 * reads its views. MainActivityTest reuses these static helpers.
 */
package com.elnera.lastlight_flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;

// The start: Robolectric plays the phone (camera "0", an orientation sensor, the battery) and starts MainActivity.
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Reports the flash feature as present or absent depending on hasFlash, and registers camera
     * "0" and an orientation sensor so their lookups succeed.
     */
    static void phone(boolean hasFlash) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    }

    static void orientation(Context context, float degree) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Only values[0] carries the heading; the other two axes are sent as zero.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{degree, 0, 0}).build());
        // Runs whatever the listeners posted to the main thread, so the views are up to date when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void battery(int level, int scale, int temperature) {
        // Sticky, so a receiver registered later still gets this last battery state.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() {
        phone(true);
        // Sent before the activity exists; stickiness delivers it once the activity registers. A
        // temperature of 285 is in tenths of a degree.
        battery(80, 100, 285);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        orientation(activity, 271.6f);
        System.out.println("Battery: " + ((TextView) activity.findViewById(R.id.textBatteryLvl)).getText());
        System.out.println("Temperature: " + ((TextView) activity.findViewById(R.id.textBatteryTemperature)).getText());
        System.out.println("Compass: " + ((TextView) activity.findViewById(R.id.textCompas)).getText());
    }
}
