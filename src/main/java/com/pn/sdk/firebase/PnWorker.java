/*
 * A WorkManager worker whose doWork only writes a debug log line and then always reports success,
 * reading no input data.
 */
package com.pn.sdk.firebase;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.Logger;

public class PnWorker extends Worker {


    public PnWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Logger.debug("PnSDK PnWorker","Performing long running task in scheduled job");
        // Indicate whether the work finished successfully with the Result
        return ListenableWorker.Result.success();
    }
}
