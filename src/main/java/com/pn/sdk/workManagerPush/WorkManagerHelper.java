/*
 * Schedules and cancels one-time notification jobs through WorkManager. enqueueWork packs the
 * title and message into input data under the keys "title" and "message", which PnWorker reads,
 * and tags the request with the caller's id. enqueueWorkAtDate turns a "yyyy-MM-dd HH:mm:ss"
 * string into a delay from now and skips times in the past. deleteWork cancels jobs by those tags.
 */
package com.pn.sdk.workManagerPush;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import sdk.application.PnApplication;
import app.util.Logger;
import app.util.MainThreadPoster;

import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WorkManagerHelper {

    /**
     * Each id is a tag, and every request carrying that tag is cancelled. A null or empty list
     * cancels all unfinished WorkManager work for the app, not only the jobs queued here.
     */
    public static void deleteWork(List<String> ids) {
        Logger.trace("PnSDK WorkManagerHelper", "**--deleteWork()--**");
        if (ids != null && !ids.isEmpty()) {
            for (String tag : ids) {
                Logger.debug("PnSDK WorkManagerHelper", "cancelAllWorkByTag is: " + tag);
                WorkManager.getInstance(PnApplication.appContext).cancelAllWorkByTag(tag);
            }
        } else {
            Logger.debug("PnSDK WorkManagerHelper", "ids is null , delete all work!");
            WorkManager.getInstance(PnApplication.appContext).cancelAllWork();
        }
    }

    /**
     * Returns the parsed time in milliseconds, not a delay, and enqueueWorkAtDate treats it as an
     * absolute time. If parsing fails, it returns 0.
     */
    private static long getDelay(String targetDate) {
        Logger.trace("PnSDK WorkManagerHelper", "**--getDelay()--String **");
        Logger.debug("PnSDK WorkManagerHelper", "string date: " + targetDate);
        long time = 0;
        try {
            time = MainThreadPoster.parseToMillis(targetDate, "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Logger.debug("PnSDK WorkManagerHelper", "long time: " + time);
        Logger.trace("PnSDK WorkManagerHelper", "**--getDelay()--String end**");
        return time;
    }

    /**
     * delayTimeMillisSeconds is in milliseconds. The same id may be used for several requests, and
     * deleteWork then cancels them all together.
     */
    public static void enqueueWork(String id, long delayTimeMillisSeconds, String title, String message, Map data) {
        Logger.trace("PnSDK WorkManagerHelper", "**--workEnqueue()--delay **");
        Logger.debug("PnSDK WorkManagerHelper", "id: " + id + " title: " + title + " message: " + message + " delayTimeMillisSeconds: " + delayTimeMillisSeconds);
        // Create a OneTimeWorkRequest that runs after the given delay
        // 传递数据
        Data.Builder builder = new Data.Builder();
        builder.putString("title", title);
        builder.putString("message", message);
        Data inputData = builder.build();

        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(PnWorker.class)
                        .setInitialDelay(delayTimeMillisSeconds, TimeUnit.MILLISECONDS)
                        .setInputData(inputData)//传递数据
                        .addTag(id)//tag 标签,可以通过tag查找或删除
                        .build();

        WorkManager
                .getInstance(PnApplication.appContext)
                .enqueue(workRequest);
    }

    public static void enqueueWorkAtDate(String id, String targetDate, String title, String message, Map data) {
        Logger.trace("PnSDK WorkManagerHelper", "**--workEnqueue()-- targetDate String **");
        long currentTimeMillis = System.currentTimeMillis();
        // If the string does not parse, targetTimeMillis is 0, so the difference is negative and
        // the job is skipped.
        long targetTimeMillis = WorkManagerHelper.getDelay(targetDate);
        // Example: a target one minute after now gives 60000, so the job runs after about 60000
        // ms.
        long delayTimeMillis = targetTimeMillis - currentTimeMillis;
        // Only negative delays are dropped; a delay of exactly 0 is still queued and runs as soon
        // as WorkManager allows.
        if (delayTimeMillis < 0) {
            Logger.debug("PnSDK WorkManagerHelper", "时间已成为过去时，不加入任务！");
            return;
        }
        Logger.debug("PnSDK WorkManagerHelper", "delayTimeMillis: " + delayTimeMillis);
        WorkManagerHelper.enqueueWork(id, delayTimeMillis, title, message, data);
    }
}
