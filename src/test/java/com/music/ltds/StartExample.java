package com.music.ltds;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the launcher activity of com.music.ltds and makes two calls as the Flutter side would. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.music.ltds");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(type, launcher).setup().get();
        BinaryMessenger flutter = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        System.out.println("started " + info.activityInfo.name);
        System.out.println("kwEncrypt: " + flutter.invoke("kwEncrypt", "corp=kuwo&p2p=1&type=convert_url2&sig=0&format=mp3&rid=12345", null).answer);
        System.out.println("sysDownload: " + flutter.invoke("sysDownload", "song.mp3|https://music.test/song.mp3", null).answer);
    }
}
