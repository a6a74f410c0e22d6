/*
 * Checks the sensor modules of a Weex page by registering shadow sensors and feeding events
 * directly to whatever listeners the modules have registered with the SensorManager. openPage
 * builds the activity, the page and four sensors before every test. Events are fed only after the
 * module call, since only listeners registered by then receive them. Each Replies object shows how
 * many answers arrived and whether each one was kept alive.
 */
package app.galvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.apache.weex.WXSDKInstance;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorModulesTest {
    private WXSDKInstance page;
    private SensorManager manager;
    private ShadowSensorManager sensors;

    @Before
    public void openPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new WXSDKInstance(activity);
        manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        // Adding these four sensors makes getDefaultSensor return one for each type, which both
        // the modules and feed rely on.
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
                Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT}) {
            sensors.addSensor(ShadowSensor.newInstance(type));
        }
    }

    /**
     * Builds an event from the default sensor of the given type with the given values and delivers
     * it to the listeners registered at that moment.
     */
    private void feed(int type, float... values) {
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(manager.getDefaultSensor(type), values).build());
    }

    @Test
    public void accelerometerGetAnswersOnceWatchKeepsAnsweringUntilCleared() {
        Replies once = new Replies();
        // get answers the first event only: the second event adds nothing, y is 2 from the first
        // event, and the callback is not kept alive.
        page.callModuleMethod("accelerometer", "get", once);
        feed(Sensor.TYPE_ACCELEROMETER, 1f, 2f, 9.8f);
        feed(Sensor.TYPE_ACCELEROMETER, 3f, 3f, 3f);
        assertEquals(1, once.all.size());
        assertEquals(2f, once.last().get("y"));
        assertEquals(false, once.keptAlive.get(0));

        Replies watch = new Replies();
        // watch answers every event with the callback kept alive, until clearWatch stops it.
        page.callModuleMethod("accelerometer", "watch", watch);
        feed(Sensor.TYPE_ACCELEROMETER, 1f, 1f, 1f);
        feed(Sensor.TYPE_ACCELEROMETER, 2f, 2f, 2f);
        page.callModuleMethod("accelerometer", "clearWatch");
        feed(Sensor.TYPE_ACCELEROMETER, 4f, 4f, 4f);
        // The 4f event came after clearWatch, so there are two answers, the last one with x = 2
        // and kept alive.
        assertEquals(2, watch.all.size());
        assertEquals(true, watch.keptAlive.get(1));
        assertEquals(2f, watch.last().get("x"));
    }

    @Test
    public void proximityAndLightReportTheirReading() {
        Replies near = new Replies();
        Replies light = new Replies();
        page.callModuleMethod("proximity", "get", near);
        page.callModuleMethod("light", "watch", light);
        // A proximity get and a light watch run at once, and each module hears only its own
        // sensor: near gets 5, and light gets two answers ending with 80.
        feed(Sensor.TYPE_PROXIMITY, 5f);
        feed(Sensor.TYPE_LIGHT, 120f);
        feed(Sensor.TYPE_LIGHT, 80f);
        assertEquals(5f, near.last().get("value"));
        assertEquals(2, light.all.size());
        assertEquals(80f, light.last().get("value"));
    }

    @Test
    public void compassWaitsForBothSensorsAndReportsHeadingInZeroTo360() {
        Replies heading = new Replies();
        page.callModuleMethod("compass", "get", heading);
        // The compass needs both accelerometer and magnetic readings, so an accelerometer event
        // alone produces no answer.
        feed(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
        assertEquals(0, heading.all.size());
        // Field along the device's x axis: the top points west, azimuth -90, reported as 270.
        feed(Sensor.TYPE_MAGNETIC_FIELD, 20f, 0f, -40f);
        // Azimuth -90 plus 360 gives the 270 expected here; the 0.5 tolerance absorbs
        // floating-point error.
        assertEquals(270f, (Float) heading.last().get("heading"), 0.5f);
        assertEquals("ok", heading.last().get("result"));

        // A later get waits for both sensors again rather than reuse the old field reading.
        page.callModuleMethod("compass", "get", heading);
        feed(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
        // Still one answer: the new accelerometer event alone does not complete the second get.
        assertEquals(1, heading.all.size());
    }

    @Test
    public void destroyingThePageStopsTheSensors() {
        Replies watch = new Replies();
        page.callModuleMethod("proximity", "watch", watch);
        // The page is destroyed before the event, so a watcher that still got the reading would
        // show that the listener outlived the page.
        page.destroy();
        feed(Sensor.TYPE_PROXIMITY, 1f);
        assertFalse(watch.all.size() > 0);
    }
}
