/*
 * Tests MainActivity's flashlight button, camera permission request, compass and battery readouts
 * under Robolectric. Each test first calls start, which prepares the simulated phone and brings
 * the activity to the resumed state. The helpers read the button's drawable resource, the torch
 * mode of camera "0", the light image's visibility and view texts. BusyCamera replaces Camera.open
 * for the old-API test, so a static flag can make opening the camera fail.
 */
package com.elnera.lastlight_flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Active only in tests whose Config lists it. busy is static and survives activity recreation,
     * so the test sets it explicitly before use.
     */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        static boolean busy;

        @Implementation
        protected static Camera open() {
            if (busy) {
                throw new RuntimeException("Camera is in use");
            }
            // When the camera is not busy, opening falls through to Robolectric's normal camera
            // shadow.
            return ShadowCamera.open();
        }
    }

    ActivityController<MainActivity> controller;
    MainActivity activity;

    void start(boolean hasFlash) {
        Launcher.phone(hasFlash);
        // setup() runs create, start, postCreate, resume and visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    int buttonImage() {
        ImageView button = (ImageView) activity.findViewById(R.id.buttonFlashlight);
        // Yields the resource id the drawable was loaded from, so it can be compared with
        // R.drawable constants.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    boolean torch() {
        CameraManager cameras = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // Reads the torch state the shadow CameraManager recorded for camera "0", the only camera
        // phone registers.
        return shadowOf(cameras).getTorchMode("0");
    }

    int lightVisibility() {
        return activity.findViewById(R.id.imageLight).getVisibility();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchAsksForTheCameraWithTheLightHidden() {
        start(true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity is expected to ask for CAMERA with request code 5.
        assertEquals(5, request.requestCode);
        assertEquals(android.Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(View.INVISIBLE, lightVisibility());
    }

    @Test
    public void buttonTurnsTheTorchOnThenOff() {
        start(true);
        activity.findViewById(R.id.buttonFlashlight).performClick();
        assertTrue(torch());
        assertEquals(View.VISIBLE, lightVisibility());
        assertEquals(R.drawable.przycisk_on, buttonImage());

        activity.findViewById(R.id.buttonFlashlight).performClick();
        assertFalse(torch());
        assertEquals(View.INVISIBLE, lightVisibility());
        assertEquals(R.drawable.przycisk_off, buttonImage());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void oldAndroidButtonAndStopWithABusyCamera() {
        // Overwrites the static string SDK with "22" so that code reading that field sees an older
        // Android release. Together with BusyCamera, this lets the test make the camera fail to
        // open.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "22");
        BusyCamera.busy = false;
        start(true);
        activity.findViewById(R.id.buttonFlashlight).performClick();
        assertTrue(activity.flashOn);

        BusyCamera.busy = true;
        // The recreated activity runs with the camera busy: both clicks are expected to leave the
        // flash off and the button showing its off image.
        activity = controller.recreate().get();
        activity.findViewById(R.id.buttonFlashlight).performClick();
        assertFalse(activity.flashOn);
        assertEquals(R.drawable.przycisk_off, buttonImage());
        activity.findViewById(R.id.buttonFlashlight).performClick();
        assertFalse(activity.flashOn);
        // Drives the pause and stop path while the camera is busy. The test passes only if no
        // exception escapes.
        controller.pause().stop();
    }

    @Test
    public void buttonDoesNothingWithoutAFlash() {
        start(false);
        activity.findViewById(R.id.buttonFlashlight).performClick();
        assertFalse(activity.flashOn);
        assertEquals(View.INVISIBLE, lightVisibility());
        assertEquals(R.drawable.przycisk_off, buttonImage());
    }

    @Test
    public void compassShowsTheHeadingAndTurnsTheImage() {
        start(true);
        Launcher.orientation(activity, 123.4f);
        // A heading of 123.4 is expected to appear as whole degrees, "123°".
        assertEquals("123°", text(R.id.textCompas));
        assertTrue(activity.findViewById(R.id.imageCompas).getAnimation() instanceof RotateAnimation);

        controller.pause();
        // While paused, a new heading must not change the text, which stays "123°".
        Launcher.orientation(activity, 200f);
        assertEquals("123°", text(R.id.textCompas));
    }

    @Test
    public void batteryShowsLevelAndTemperature() {
        start(true);
        Launcher.battery(45, 100, 312);
        // 45 of 100 gives "45.0 %", and 312 tenths gives "31°C".
        assertEquals("45.0 %", text(R.id.textBatteryLvl));
        assertEquals("31°C", text(R.id.textBatteryTemperature));

        // With a German default locale, 1 of 3 is still expected as "33.3 %" with a dot. The level
        // text therefore must not take the locale's decimal comma.
        Locale.setDefault(Locale.GERMANY);
        Launcher.battery(1, 3, 312);
        assertEquals("33.3 %", text(R.id.textBatteryLvl));
    }

    @Test
    public void rotationKeepsTheFlashlightOn() {
        start(true);
        activity.findViewById(R.id.buttonFlashlight).performClick();
        // Recreation simulates a configuration change such as rotation; flashOn and the on images
        // are expected to carry over.
        activity = controller.recreate().get();
        assertTrue(activity.flashOn);
        assertEquals(View.VISIBLE, lightVisibility());
        assertEquals(R.drawable.przycisk_on, buttonImage());
    }
}
