/*
 * Times how long the service stays started and adds that span to the total play time kept by the
 * application. onStartCommand records the current time and onDestroy adds the elapsed span to the
 * stored total. A second start command resets the start time, so only the span from the last start
 * to destruction is counted.
 */
package com.dranotec.xx48.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dranotec.xx48.XX48Application;
import com.dranotec.xx48.utils.LogUtils;

import java.util.Date;

public class GameTimeService extends Service {

    private final static String TAG = GameTimeService.class.getSimpleName();

    private long mStartTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startCalculateTime();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        stopAndSaveTime();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't supported; the service is only started and stopped.
        return null;
    }

    void startCalculateTime(){
        mStartTime = new Date().getTime();
    }

    void stopAndSaveTime(){
        long endTime = new Date().getTime();
        // For example, a stored total of 60,000 ms and a session of 30,000 ms saves 90,000 ms.
        long gameTime = (endTime - mStartTime);
        long timeInApp = 0;
        try{
            timeInApp = getApp().loadPlayTime();
        }catch (NullPointerException e){
            LogUtils.LOGE(TAG, "Exeption : " + e.getMessage());
        }
        long calculateTimeInApp = (timeInApp + gameTime);
        LogUtils.LOGI(TAG, "TimeInApp : " + timeInApp + ", gameTime : " + gameTime + ", calculateTimeInApp : " + calculateTimeInApp);
        getApp().savePlayTime(calculateTimeInApp);
    }

    private XX48Application getApp(){
        return XX48Application.getApplication();
    }
}
