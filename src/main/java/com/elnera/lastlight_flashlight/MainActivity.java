/*
 * Drives a flashlight screen that also shows battery level, battery temperature and a compass.
 * Below API 23 the torch goes through the old Camera object, which onCreate and onStart open and
 * onStop releases. From API 23 up it goes through CameraManager torch mode. The flashOn field is
 * shared by the click listener, the four torch methods and saved state, and decides whether a
 * click turns the light on or off. A battery broadcast receiver and the orientation sensor
 * listener update their text views directly.
 */
package com.elnera.lastlight_flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements SensorEventListener {
    /**
     * Battery and compass readouts, written by the receiver and by onSensorChanged.
     */
    TextView txtBatteryLvl, txtBatteryTemperature, txtCompas;
    ImageView compas, button, light;
    IntentFilter intentFilter;

    AdView adView;
    //flashlight
    private Camera camera;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult switches on the same literal 5.
     */
    private int cameraPermissionRequestCode = 5;
    /**
     * Last parameters read from the legacy camera, refreshed before each flash mode change.
     */
    Camera.Parameters params;

    /**
     * Used to register the listener in onResume and unregister it in onPause.
     */
    private static SensorManager sensorManager;
    private Sensor sensor;

    /**
     * True once a torch method has switched the light on, false after one switched it off; a
     * failed CameraManager call leaves it unchanged.
     */
    public boolean flashOn = false;
    /**
     * Rotation the compass image ended at after the last animation, so the next animation starts
     * from there.
     */
    private float currentDegree = 0f;

    /**
     * API 23; devices with a lower SDK take the legacy Camera path.
     */
    int APIapp = Build.VERSION_CODES.M;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        txtBatteryLvl = (TextView) findViewById(R.id.textBatteryLvl);
        txtBatteryTemperature = (TextView) findViewById(R.id.textBatteryTemperature);
        txtCompas = (TextView) findViewById(R.id.textCompas);

        compas = (ImageView) findViewById(R.id.imageCompas);
        button = (ImageView) findViewById(R.id.buttonFlashlight);
        light = (ImageView) findViewById(R.id.imageLight);
        light.setVisibility(View.INVISIBLE);
        // Asks for CAMERA at startup; the answer arrives later in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, cameraPermissionRequestCode);
        //sprawdzenie czy ma flesza
        final boolean hasCameraFlash = getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        //wymagane uprawnienia
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);

        // Build.VERSION.SDK is a string, so it is parsed before comparing with APIapp.
        if(Integer.valueOf(android.os.Build.VERSION.SDK)<APIapp) {
            getCamera();
        }
        button.setOnClickListener(new View.OnClickListener()
        {
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View v)
            {
                if (hasCameraFlash) //sprawdza czy wykryto flesza w ogóle
                {
                    // The click toggles on flashOn, so the icon and real torch state stay in step
                    // only while every on/off path updates it.
                    if (flashOn == false) { //jeżeli użytkownik nie ma włączonej latarki
                        //sprawdzenie wercji API
                        if(Integer.valueOf(android.os.Build.VERSION.SDK)<APIapp) {
                            flashLightOn();
                        }
                        else{
                            flashLightOnM();
                              }
                        } else if (flashOn){
                        if(Integer.valueOf(android.os.Build.VERSION.SDK)<APIapp) {
                            flashLightOff();
                        }
                        else{
                            flashLightOffM();
                        }
                    }
                }
            }
        });
        //kompas
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        //obsługa baterii
        intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Runs on every ACTION_BATTERY_CHANGED broadcast while the activity stays registered.
        BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int currentLvl = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,-1);
                int totalLvl = intent.getIntExtra(BatteryManager.EXTRA_SCALE,-1);
                // Example: level 2, scale 3 gives 66.666…%.
                float percentage = 100*((float)currentLvl/(float)totalLvl);

                // Locale.ROOT keeps the decimal separator a dot, so Double.valueOf can parse the
                // formatted text.
                DecimalFormat oneDecimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));

                // Rounds to one decimal: 66.666… becomes "66.7", and 57 becomes "57", shown as
                // 57.0.
                double roundedPercentage = Double.valueOf(oneDecimalFormat.format(percentage));

                txtBatteryLvl.setText(roundedPercentage+" %");

                int tempBattery = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,-1);
                // The extra is in tenths of a degree; integer division truncates, so 287 shows as
                // 28°C. A missing extra (-1) shows 0.
                tempBattery = tempBattery/10;
                txtBatteryTemperature.setText(tempBattery+ "°C");
            }
        };
       registerReceiver(batteryReceiver, intentFilter);

        //banner
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Devices without an orientation sensor get no compass updates.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops sensor updates while the activity is not in the foreground.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reopens the legacy camera released in onStop; getCamera does nothing if it is already
        // open.
        if(Integer.valueOf(android.os.Build.VERSION.SDK)<APIapp) {
            getCamera();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Frees the legacy camera so other apps can use it while this one is stopped.
        if(Integer.valueOf(android.os.Build.VERSION.SDK)<APIapp && camera != null) {

            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches cameraPermissionRequestCode.
            case 5:
                {
            }
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void flashLightOnM()
    {
            CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                // Uses the first camera in the list as the torch.
                String cameraID = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraID, true);
                light.setVisibility(View.VISIBLE);
                button.setImageResource(R.drawable.przycisk_on);
                // The icon, glow and flag change only after setTorchMode returns; a
                // CameraAccessException leaves them as they were.
                flashOn=true;
            } catch (CameraAccessException e) {
            }
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void flashLightOffM()
    {
            CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                String cameraID = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraID, false);
                button.setImageResource(R.drawable.przycisk_off);
                light.setVisibility(View.INVISIBLE);
                flashOn=false;
            } catch (CameraAccessException e) {
            }
    }
    /**
     * Opens the default camera only when none is held; if open throws, camera stays null and the
     * flash methods skip it.
     */
    private void getCamera()
    {
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }
    /**
     * Without an opened camera nothing changes, including flashOn.
     */
    private void flashLightOn() {
        if (camera == null) {
            return;
        }
        params = camera.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(params);
        // Preview is started after the torch mode is set so the flash lights.
        camera.startPreview();
        light.setVisibility(View.VISIBLE);
        button.setImageResource(R.drawable.przycisk_on);
        flashOn = true;
    }
    /**
     * The icon, glow and flag are reset even when no camera is held.
     */
    private void flashLightOff() {
        if (camera != null) {
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
        }
        button.setImageResource(R.drawable.przycisk_off);
        light.setVisibility(View.INVISIBLE);
        flashOn = false;
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] of the orientation sensor is the heading in degrees.
        int degree = Math.round(event.values[0]);
        txtCompas.setText(Integer.toString(degree) + "°");

        // Rotates the image the opposite way around its centre so it counters the device heading;
        // heading 90 turns it to -90.
        RotateAnimation ra = new RotateAnimation(currentDegree, -degree,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        ra.setDuration(1000);

        // Keeps the image at the end angle instead of jumping back.
        ra.setFillAfter(true);

        compas.startAnimation(ra);
        currentDegree = -degree;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the torch flag so a recreated activity can restore the icon and light.
        outState.putBoolean("flashOn", flashOn);


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        flashOn = savedInstanceState.getBoolean("flashOn");

        // Below API 23 this also drives the camera opened in onStart; from API 23 up only the icon
        // and glow are restored.
        if (flashOn) {
            if(Integer.valueOf(android.os.Build.VERSION.SDK)<APIapp) {
                flashLightOn();
            }
            button.setImageResource(R.drawable.przycisk_on);
            light.setVisibility(View.VISIBLE);
        } else {
            if(Integer.valueOf(android.os.Build.VERSION.SDK)<APIapp) {
                flashLightOff();
            }
            button.setImageResource(R.drawable.przycisk_off);
            light.setVisibility(View.INVISIBLE);
        }
    }

}
