package com.pn.sdk.workManagerPush;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * 发通知
 */
public class PnWorker extends Worker {

    public PnWorker(@NotNull Context context, @NotNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Called on a background thread; the work is done synchronously and its
     * {@link ListenableWorker.Result} is returned from this method.
     *
     * @return The {@link ListenableWorker.Result} of the computation
     */
    @NotNull
    @Override
    public ListenableWorker.Result doWork() {
        Logger.trace("PnSDK PnWorker","**--doWork()--**");
        // The empty defaults apply only when there is no input data. A missing key makes getString
        // return null.
        String title = "";
        String message = "";
        Data inputData = getInputData();
        if (null != inputData){
            title = inputData.getString("title");
            message = inputData.getString("message");
        }

        Logger.debug("PnSDK PnWorker","title: "+title+" message: "+message);
        // Reports success whenever posting returns, so WorkManager never retries this work.
        NotificationHelper.sendNotification(title, message);
        return ListenableWorker.Result.success();
    }
}
