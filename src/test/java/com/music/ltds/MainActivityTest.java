package com.music.ltds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.provider.Settings;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private BinaryMessenger flutter;
    /** What the app sent to the Flutter side, as "channel method argument". */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        flutter = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        for (String channel : new String[] {"baochun", "duqu"}) {
            flutter.setFlutterHandler(channel, (call, result) -> sent.add(channel + " " + call.method + " " + call.arguments));
        }
    }

    private Object call(String channel, String method) {
        return flutter.invoke(channel, method, null).answer;
    }

    @Test
    public void kwEncryptRepliesWithTheCipherText() {
        assertEquals("5qlmiytFsQY=", call("kwEncrypt", "abc"));
    }

    @Test
    public void sysDownloadEnqueuesNameAndUrlAndRefusesTextWithoutPipe() {
        assertEquals(true, call("sysDownload", "song.mp3|https://music.test/song.mp3"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("song.mp3", shadowOf(request).getTitle());
        assertEquals(Uri.parse("https://music.test/song.mp3"), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/song.mp3"));

        assertEquals(false, call("sysDownload", "song.mp3"));
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void jumpWebDianciAndStartOpenTheirScreens() {
        call("JumpWeb", "https://music.test/page");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://music.test/page"), web.getData());

        call("dianci", "dianci");
        Intent battery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals(Uri.parse("package:com.music.ltds"), battery.getData());

        call("start", "start");
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Lets the picker that the channel started answer, as Android delivers it. */
    private void pickerAnswers(String expectedAction, int resultCode, Uri document) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(expectedAction, picker.getAction());
        shadowOf(activity).receiveResult(picker, resultCode, document == null ? null : new Intent().setData(document));
    }

    @Test
    public void baochunWritesTheTextToThePickedDocument() throws Exception {
        File document = folder.newFile("export.json");
        call("baochun", "{\"歌单\":1}");
        pickerAnswers(Intent.ACTION_CREATE_DOCUMENT, Activity.RESULT_OK, Uri.fromFile(document));
        assertEquals("{\"歌单\":1}", new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8));

        call("baochun", "x");
        pickerAnswers(Intent.ACTION_CREATE_DOCUMENT, Activity.RESULT_CANCELED, null);

        call("baochun", "x");
        pickerAnswers(Intent.ACTION_CREATE_DOCUMENT, Activity.RESULT_OK, Uri.fromFile(new File(folder.getRoot(), "missing/export.json")));

        assertEquals(List.of("baochun baochun 文件保存成功", "baochun baochun 文件保存被取消", "baochun baochun 文件保存失败"), sent);
    }

    @Test
    public void duquSendsThePickedFilesText() throws Exception {
        File file = folder.newFile("import.json");
        Files.write(file.toPath(), "a\r\n歌".getBytes(StandardCharsets.UTF_8));
        call("duqu", "duqu");
        pickerAnswers(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, Uri.fromFile(file));

        call("duqu", "duqu");
        pickerAnswers(Intent.ACTION_GET_CONTENT, Activity.RESULT_CANCELED, null);

        call("duqu", "duqu");
        pickerAnswers(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, Uri.fromFile(new File(folder.getRoot(), "missing.json")));

        assertEquals(List.of("duqu duqu_str a\n歌\n", "duqu duqu 文件导入被取消", "duqu duqu 文件读取失败"), sent);
    }

    @Test
    public void eqMakesTheEffectsThatTheSetChannelsTuneAndEqexitReleases() {
        call("eq", "7");
        List<AudioEffect> first = List.of(activity.equalizer, activity.virtualizer, activity.bassBoost);
        call("eq", "8");
        for (AudioEffect old : first) {
            assertThrows(IllegalStateException.class, old::getEnabled);
        }
        assertTrue(activity.equalizer.getEnabled() && activity.virtualizer.getEnabled() && activity.bassBoost.getEnabled());

        flutter.invoke("setEq", "setBandAndGain", Map.of("band", 1, "gain", 300));
        flutter.invoke("setVr", "setBandAndGain", Map.of("band", 500));
        flutter.invoke("setBa", "setBandAndGain", Map.of("band", 600));
        assertEquals(300, activity.equalizer.getBandLevel((short) 1));
        assertEquals(500, activity.virtualizer.getRoundedStrength());
        assertEquals(600, activity.bassBoost.getRoundedStrength());

        Equalizer released = activity.equalizer;
        call("Eqexit", "Eqexit");
        assertThrows(IllegalStateException.class, released::getEnabled);
        assertTrue(activity.virtualizer.getEnabled());
        flutter.invoke("setEq", "setBandAndGain", Map.of("band", 1, "gain", 300));
    }

    @Test
    public void musicAddAndSubStepTheMusicVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        call("music_add", "music_add");
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        call("music_sub", "music_sub");
        call("music_sub", "music_sub");
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aCallWithoutMethodNameIsNotImplemented() {
        MethodChannel.Result result = flutter.invoke("kwEncrypt", null, null);
        assertTrue(result.notImplemented);
        assertEquals(null, result.answer);
    }
}
