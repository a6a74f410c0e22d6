/*
 * Sets up the Weex engine once per process, before any activity runs. Every page address is routed
 * through GalvaRixManager.resolveUri, the host user is signed in and the manager is initialised.
 * Each native module is then registered under the name pages require it by. Doing all this in
 * onCreate means the modules and the manager's helpers exist before the launcher opens the first
 * page.
 */
package app.galvarix;

import android.app.Application;
import android.net.Uri;

import org.apache.weex.InitConfig;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.adapter.URIAdapter;

import app.address.AddressModule;
import app.battery.BatteryModule;
import app.contact.CallModule;
import app.contact.EmailModule;
import app.contact.SmsModule;
import app.dialog.DialogModule;
import app.dialog.ModalModule;
import app.galvarix.host.HostSignIn;
import app.locale.LocaleModule;
import app.map.MapModule;
import app.media.ImagePickerModule;
import app.qrcode.QrCodeModule;
import app.scan.ScanModule;
import app.screen.ScreenModule;
import app.sensor.AccelerometerModule;
import app.sensor.CompassModule;
import app.sensor.LightSensorModule;
import app.sensor.ProximityModule;
import app.upload.UploadModule;
import app.vibrate.VibrateModule;
import app.weex.location.LocationModule;
import app.weex.navigator.NavigatorModule;
import galvarix.audio.AudioVolumeModule;
import galvarix.module.GalvaRixModule;

/**
 * The app's start: starts Weex and registers every module under the name pages call it by.
 */
public class GalvaRixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Both rewrite variants go to the same resolver; the one without a business id passes null
        // for it.
        WXSDKEngine.initialize(this, new InitConfig.Builder().setURIAdapter(new URIAdapter() {
            @Override
            public Uri rewrite(WXSDKInstance instance, String type, Uri uri) {
                // resolveUri needs the OSS helper created in init(), which runs in this onCreate
                // before any activity can load a page.
                return GalvaRixManager.getInstance().resolveUri(instance, null, type, uri);
            }

            @Override
            public Uri rewrite(WXSDKInstance instance, String bizId, String type, Uri uri) {
                return GalvaRixManager.getInstance().resolveUri(instance, bizId, type, uri);
            }
        }).build());
        // init() below does not touch the user id, union id or user key, so a user signed in here
        // is kept.
        HostSignIn.signIn(this);
        GalvaRixManager.getInstance().init(this);
        // Each name is what a page passes to require the module; for example, "modal" reaches
        // ModalModule.
        WXSDKEngine.registerModule("accelerometer", AccelerometerModule.class);
        WXSDKEngine.registerModule("proximity", ProximityModule.class);
        WXSDKEngine.registerModule("compass", CompassModule.class);
        WXSDKEngine.registerModule("light", LightSensorModule.class);
        WXSDKEngine.registerModule("locale", LocaleModule.class);
        WXSDKEngine.registerModule("battery", BatteryModule.class);
        WXSDKEngine.registerModule("vibrate", VibrateModule.class);
        WXSDKEngine.registerModule("audio", AudioVolumeModule.class);
        WXSDKEngine.registerModule("screen", ScreenModule.class);
        WXSDKEngine.registerModule("email", EmailModule.class);
        WXSDKEngine.registerModule("location", LocationModule.class);
        WXSDKEngine.registerModule("map", MapModule.class);
        WXSDKEngine.registerModule("dialog", DialogModule.class);
        WXSDKEngine.registerModule("modal", ModalModule.class);
        WXSDKEngine.registerModule("navigator", NavigatorModule.class);
        WXSDKEngine.registerModule("address", AddressModule.class);
        WXSDKEngine.registerModule("sms", SmsModule.class);
        WXSDKEngine.registerModule("call", CallModule.class);
        WXSDKEngine.registerModule("galvarix", GalvaRixModule.class);
        WXSDKEngine.registerModule("imagePicker", ImagePickerModule.class);
        WXSDKEngine.registerModule("upload", UploadModule.class);
        WXSDKEngine.registerModule("scan", ScanModule.class);
        WXSDKEngine.registerModule("qrcode", QrCodeModule.class);
    }
}
