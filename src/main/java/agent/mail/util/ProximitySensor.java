package agent.mail.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ProximitySensor implements SensorEventListener {
  SensorManager sensorManager;
  Sensor proximitySensor;
  private ProximityCallback callback;
  private boolean near;

  public ProximitySensor(ProximityCallback callback) {
    this.sensorManager = null;
    this.proximitySensor = null;
    this.callback = callback;
  
    this.sensorManager = (SensorManager) this.callback.getContext().getSystemService(Context.SENSOR_SERVICE);
    this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
  }

  public final void start() {
    this.sensorManager.registerListener(this, this.proximitySensor,
        SensorManager.SENSOR_DELAY_UI);
  }

  public final void stop() {
    this.sensorManager.unregisterListener(this, this.proximitySensor);
  }

  public void onAccuracyChanged(Sensor sensor, int accuracy) { }

  public final boolean isNear() {
    return this.near;
  }

  public void onSensorChanged(SensorEvent event) {
    if (event.sensor == this.proximitySensor) {
      float distance = event.values[0];
      if (distance >= 1) {
        near = false;
        callback.onFar();
      }
      else {
        near = true;
        callback.onNear();
      }
    }
  }
}
