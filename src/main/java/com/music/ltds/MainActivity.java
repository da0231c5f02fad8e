package com.music.ltds;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;

import com.ryanheise.audioservice.AudioServiceActivity;

import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import v1.Decryptor;

/**
 * Registers named platform channels in onCreate and bridges them to file export/import, downloads,
 * audio effects and volume. The saveChannel and importChannel fields let results be pushed back
 * later from onActivityResult.
 */
public class MainActivity extends AudioServiceActivity {

    private MethodChannel saveChannel;
    /**
     * The export text is held here between saveMusicFolder and the request 1001 result, because
     * the document picker returns asynchronously.
     */
    private static String toExportStr = "";
    private MethodChannel importChannel;
    private static String importedStr = "";

    Equalizer equalizer;//均衡
    Virtualizer virtualizer;//环绕
    BassBoost bassBoost;//重低音

    /**
     * 保存音乐文件夹
     *
     * @param string 导出文件
     */
    private void saveMusicFolder(String string) {
        toExportStr = string;
        Intent intent= new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("json/plain");
        intent.putExtra(Intent.EXTRA_TITLE,"聆听岛数据.json");
        startActivityForResult(intent, 1001); // 1001 是请求码
    }

    /**
     * 刷新均衡器
     * @param sessionId 音频会话id
     */
    private void equalizerRefresh(int sessionId){

        try {
            //释放旧的均衡器资源
            if (equalizer != null) {
                equalizer.release();
            }
            if (virtualizer != null){
                virtualizer.release();
            }
            if (bassBoost != null){
                bassBoost.release();
            }
        }catch (Exception ignored){

        }

        // The old effects are released first so only one set stays attached to the session.
        // Failures while releasing are ignored, but creating the new effects is not guarded.
        equalizer = new Equalizer(0,sessionId);
        equalizer.setEnabled(true);

        virtualizer = new Virtualizer(0, sessionId);
        virtualizer.setEnabled(true);

        bassBoost = new BassBoost(0, sessionId);
        bassBoost.setEnabled(true);
    }

    /**
     * 音量加
     */
    private void centvoiceAdd(){
        try{
            // 获取AudioManager服务
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // 音乐音量加一
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, 0);
        }catch(Exception ignored){

        }
    }

    /**
     * 音量减
     */
    private void centvoiceSub(){
        try{
            // 获取AudioManager服务
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // 音乐音量减一
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, 0);
        }catch(Exception ignored){

        }
    }

    /**
     * 导入music文件
     */
    private void musicDuqu(){
        // 创建一个Intent来启动文件选择器
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); // 可选择的文件类型，*/*表示所有文件

        // 启动文件选择器，并监听用户选择的文件
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 42);
    }

    /**
     * 读取传入的music文件
     */
    private void readFileToStr(Uri uri){

        StringBuilder content = new StringBuilder();

        try {
            // 打开文件输入流
            InputStream inputStream = getContentResolver().openInputStream(uri);

            // 读取文件内容
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips each line ending and "\n" is appended, so CRLF becomes LF and a
                // trailing newline is always added.
                content.append(line).append("\n");
            }

            // 关闭文件输入流和读取器
            reader.close();

            importedStr = content.toString();

            if (importChannel != null){
                try{
                    // The full text is sent to the caller under "duqu_str"; failures are sent
                    // under "duqu" instead.
                    importChannel.invokeMethod("duqu_str",importedStr);
                }catch (Exception ignored){

                }

            }
        } catch (IOException e) {
            e.printStackTrace();
            if (importChannel != null){
                try{
                    importChannel.invokeMethod("duqu","文件读取失败");
                }catch (Exception ignored){

                }

            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1001 comes from saveMusicFolder and request 42 from musicDuqu. A cancel or
        // missing data reports back on the matching channel.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                writeToFile(uri,toExportStr);
            }else{
                try{
                    if (saveChannel != null){
                        saveChannel.invokeMethod("baochun","文件保存被取消");
                    }
                }catch(Exception ignored){

                }
            }
        }

        if (requestCode == 42) {
            if (data != null && resultCode == RESULT_OK) {
                Uri uri = data.getData();
                readFileToStr(uri);
            }else{
                try{
                    if (importChannel != null){
                        importChannel.invokeMethod("duqu","文件导入被取消");
                    }
                }catch (Exception ignored){

                }

            }
        }
    }


    // 请求忽略电池优化
    private void requestIgnoreBatteryOptimization() {
        // This settings action is only available from API 23 onward, so older devices skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }


    // 将字符串写入文件
    private void writeToFile(Uri uri,String toExportStr) {

        try (OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
            // If no stream can be opened, nothing is written and no status is sent back.
            if (outputStream != null) {
                outputStream.write(toExportStr.getBytes(StandardCharsets.UTF_8));
                try{
                    if (saveChannel != null){
                        saveChannel.invokeMethod("baochun","文件保存成功");
                    }
                }catch(Exception ignored){

                }
            }
        } catch (IOException e) {
            // 处理异常
            try{
                if (saveChannel != null){
                    saveChannel.invokeMethod("baochun","文件保存失败");
                }
            }catch(Exception ignored){

            }
        }
    }

    /**
     * 打开安卓自带的音效面板
     */
    private void soundCtrlActivity(){
        try{
            Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            startActivity(intent);
        }catch (Exception ignored){

        }
    }

    /**
     * 停止均衡系统
     */
    public void eqRelease(){
        // Only the equalizer is released here. The virtualizer and bass boost stay attached until
        // the next equalizerRefresh.
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    /**
     * 方法：打开网址
     *
     * @param url 网址拼接
     */
    public void jumpWebFun(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * 方法：调起系统的下载程序
     *
     * @param splitStr 接收的字符串
     */
    public boolean sysDownload(String splitStr) {
        try {
            // Expects "name|url"; the pipe is escaped because split takes a regex. Input with
            // fewer than two parts throws inside the try, so the method returns false.
            String[] split = splitStr.split("\\|");

            String fileName = split[0];
            String fileUrl = split[1];
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(fileUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The file name becomes the file name in the public Downloads folder and also the
            // notification title.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            request.setTitle(fileName);
            downloadManager.enqueue(request);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * 设置重低音
     * @param value 强度
     */
    public void setBassBoost(int value){
        if (bassBoost != null){
            // The cast keeps only the low 16 bits, so 70000 becomes 4464.
            bassBoost.setStrength((short)value);
        }
    }

    /**
     * 设置均衡器
     * @param band 段
     * @param gain 强度
     */
    public void setEquailzerBandlevel(int band,int gain){
        if (equalizer != null){
            equalizer.setBandLevel((short)band,(short)gain);
        }
    }

    /**
     * 设置环绕
     * @param strength 数值
     */
    public void setEnhance(int strength){
        if (virtualizer != null){
            virtualizer.setStrength((short)strength);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // permitAll turns off StrictMode checks for this thread, so disk or network work on
            // the main thread is not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            saveChannel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(),"baochun");
            importChannel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(),"duqu");

            // Each handler calls its action only when the call's method name is non-null and
            // otherwise reports failure via notImplemented(). Several handlers send no reply on
            // success.
            new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "kwEncrypt").setMethodCallHandler((methodCall, result) -> {

                String args = methodCall.method;//获取方法名
                if (args != null){//入参内容不为空
                    result.success(new Decryptor().encrypt(args));//调用对应的方法
                }else{//入参内容为空 默认返回调用失败
                    result.notImplemented();
                }
            });

            new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "sysDownload").setMethodCallHandler((methodCall, result) -> {

                String args = methodCall.method;//获取方法名
                if (args != null){//入参内容不为空
                    result.success(sysDownload(args));//调用对应的方法
                }else{//入参内容为空 默认返回调用失败
                    result.notImplemented();
                }
            });

            new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "JumpWeb").setMethodCallHandler((methodCall, result) -> {

                String args = methodCall.method;
                if (args != null){
                    jumpWebFun(args);
                }else{
                    result.notImplemented();
                }
            });

            new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "baochun").setMethodCallHandler((methodCall, result) -> {

                String args = methodCall.method;
                if (args != null){
                    saveMusicFolder(args);
                }else{
                    result.notImplemented();
                }
            });

            new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "duqu").setMethodCallHandler((methodCall, result) -> {

                String args = methodCall.method;
                if (args != null){
                    musicDuqu();
                }else{
                    result.notImplemented();
                }
            });

            new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "dianci").setMethodCallHandler((methodCall, result) -> {

                String args = methodCall.method;//获取方法名
                if (args != null){
                    requestIgnoreBatteryOptimization();
                }else{
                    result.notImplemented();
                }
            });

        }catch (Exception ignored){

        }

        /*
        均衡系统
         */

        /**
         * 创建均衡实例
         * 刷新均衡
         */
        new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "eq").setMethodCallHandler((methodCall, result) -> {

            // The argument is parsed as the audio session id. A non-numeric value throws
            // NumberFormatException inside the handler. This and the following channels are
            // registered outside the try block above.
            String args = methodCall.method;//获取方法名
            if (args != null){//入参内容不为空
                equalizerRefresh(Integer.parseInt(args));
            }else{//入参内容为空 默认返回调用失败
                result.notImplemented();
            }
        });

        /**
         * 控制均衡中的各段增益
         */
        new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "setEq").setMethodCallHandler((methodCall, result) -> {

            String args = methodCall.method;//获取方法名
            if (args != null){//入参内容不为空
                // Only "setBandAndGain" is acted on. Any other name does nothing and sends no
                // reply.
                switch (args) {
                case "setBandAndGain": {
                    // Missing keys yield null, which skips the call. A non-Integer value would
                    // throw ClassCastException.
                    Integer band = methodCall.argument("band");
                    Integer gain = methodCall.argument("gain");
                    if (band != null && gain != null) {
                        setEquailzerBandlevel(band,gain);
                    }
                    break;
                }
                }
            }else{//入参内容为空 默认返回调用失败
                result.notImplemented();
            }
        });

        /**
         * 环绕音效控制
         */
        new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "setVr").setMethodCallHandler((methodCall, result) -> {

            String args = methodCall.method;//获取方法名
            if (args != null){//入参内容不为空
                switch (args) {
                case "setBandAndGain": {
                    Integer band = methodCall.argument("band");
                    if (band != null) {
                        setEnhance(band);
                    }
                    break;
                }
                }
            }else{//入参内容为空 默认返回调用失败
                result.notImplemented();
            }
        });

        /**
         * 低音增强控制
         */
        new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "setBa").setMethodCallHandler((methodCall, result) -> {

            String args = methodCall.method;//获取方法名
            if (args != null){//入参内容不为空
                switch (args) {
                case "setBandAndGain": {
                    Integer band = methodCall.argument("band");
                    if (band != null) {
                        setBassBoost(band);
                    }
                    break;
                }
                }
            }else{//入参内容为空 默认返回调用失败
                result.notImplemented();
            }
        });

        /**
         * 停止均衡
         */
        new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "Eqexit").setMethodCallHandler((methodCall, result) -> {

            String args = methodCall.method;//获取方法名
            if (args != null){//入参内容不为空
                eqRelease();
            }else{//入参内容为空 默认返回调用失败
                result.notImplemented();
            }
        });


        /**
         * 启动安卓自带均衡器
         */
        new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "start").setMethodCallHandler((methodCall, result) -> {

            String args = methodCall.method;//获取方法名
            if (args != null){//入参内容不为空
                soundCtrlActivity();
            }else{//入参内容为空 默认返回调用失败
                result.notImplemented();
            }
        });


        // 音量控制
        new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "music_add").setMethodCallHandler((methodCall, result) -> {
            String args = methodCall.method;//获取方法名
            if (args != null){
                centvoiceAdd();
            }else{
                result.notImplemented();
            }
        });
        new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "music_sub").setMethodCallHandler((methodCall, result) -> {
            String args = methodCall.method;//获取方法名
            if (args != null){
                centvoiceSub();
            }else{
                result.notImplemented();
            }
        });
    }
}
