/*
 * Asks the user to rate the app. On LOLLIPOP and later, requestReview gets a ReviewInfo from the
 * Play in-app review API, launches the review flow on the given activity and shows a toast when
 * the flow ends. On older versions it opens the app's store listing directly through openStore,
 * which first logs a rating event.
 */
package app.analytics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import sdk.application.PnApplication;
import app.util.ActivityUtils;
import app.util.Logger;
import app.util.MessageUtils;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class StoreReviewHelper  {

    /**
     * Tries the Play Store app first by limiting a market URI to the com.android.vending package.
     * If no activity can handle that intent, the catch opens the same listing as an https Play web
     * page.
     */
    private static void openStore(Activity activity){
        try {
            //统计
            FacebookHelper.getInstance().logRated();
            //强制跳转到gp上
            Uri uri = Uri.parse("market://details?id=" +  PnApplication.appContext.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        }catch (android.content.ActivityNotFoundException anfe){
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" +  PnApplication.appContext.getPackageName());
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }

    }
    /**
     * @param activity
     */
    public static void requestReview(final Activity activity) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // The manager is built from the application context; the activity is needed only to
            // launch the flow.
            final ReviewManager manager = ReviewManagerFactory.create(PnApplication.appContext);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> reqTask) {
                    // We can get the ReviewInfo object
                    if(reqTask.isSuccessful()){
                        ReviewInfo reviewInfo = reqTask.getResult();
                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // The flow has finished.
                                if(task.isSuccessful() || task.isComplete()){
                                    Logger.debug("PnSDK StoreReviewHelper", "评分结束");
                                    MessageUtils.showToast(ActivityUtils.getString("STOREVIEW_ALERT"));
                                }else if(task.getException() != null){
                                    // There was some problem
                                    Logger.error("PnSDK StoreReviewHelper", "评分异常：" + task.getException().toString());
                                    // Otherwise the exception message itself is shown to the user
                                    // as a toast.
                                    MessageUtils.showToast(task.getException().getMessage());
                                }

                            }
                        });
                    }
                }
            });
        }else{
            //直接跳转gp
            openStore(activity);

        }

    }
}
