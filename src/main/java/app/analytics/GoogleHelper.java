/*
 * Runs Google sign-in through static state. login builds the client on first use, stores the
 * callback and starts the sign-in activity with request code 9001. The host activity must then
 * pass its onActivityResult here. That method turns the returned intent into an account and
 * reports either success with the account id or failure with a message to the stored callback.
 * logout reuses or creates the same client and only logs the outcome. Only the latest callback is
 * kept, so a second login before a result arrives replaces the first listener.
 */
package app.analytics;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.util.Logger;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleHelper {
    /**
     * Shared by login and logout, and built from the application context, so it does not hold on
     * to any single activity.
     */
    private static GoogleSignInClient signInClient;
    /**
     * Set by login and read in onActivityResult; it is not reset after a result is delivered.
     */
    private static LoginCallback loginListener;

    /**
     * @Description 创建谷歌登录实例
     * @param: activity
     */
    private static void createSignInClient(Activity activity) {
        // Requests the account id and email in addition to default sign-in; only the id decides
        // success below, and the email is only logged.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestId().requestEmail().build();
        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(activity.getApplicationContext(), gso);
    }
    /**
     * @Description 处理谷歌登录完成的回调
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.debug("PnSDK GoogleHelper", "requestCode:" + requestCode);
        // Results for other request codes belong to other flows; 9001 must match the code passed
        // in login.
        if (requestCode != 9001) { //不是google login return
            Logger.print("not google login return");
            return;
        }
        // A result that arrives with no login callback set has no one to report to, so it is
        // dropped.
        if(loginListener == null){
            Logger.error("PnSDK GoogleHelper", "loginListener is null, return!");
            return;
        }

        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Every failure branch calls the listener once, with false and an empty id.
                if(!task.isSuccessful()){
                    Logger.error("PnSDK GoogleHelper", "task is failed! Google sign in failed ");

                    Exception exception =  task.getException();
                    if(exception != null){
                        Logger.error("PnSDK GoogleHelper", "task is failed! Google sign in failed toString: " + exception.toString());
                        String message = exception.getMessage();
                        // A message that is exactly "4: " or "4:" gets extra text appended, e.g.
                        // "4: " becomes "4: Play Game Service unavailable"; any other message is
                        // passed on unchanged.
                        if(!TextUtils.isEmpty(message) && (message.equals("4: ") || message.equals("4:"))){
                            //exception.getMessage() is  4:
                            Logger.debug("PnSDK GoogleHelper", "exception.getMessage() is  4: ");
                            loginListener.onResult(false,"", exception.getMessage() + "Play Game Service unavailable");
                        }else{
                            loginListener.onResult(false,"", exception.getMessage());
                        }

                    }else{
                        Logger.error("PnSDK GoogleHelper", "task is failed! Google sign in failed exception is null! ");
                        loginListener.onResult(false,"", "Google登录发生未知异常.");
                    }

                    // Returning here keeps the failure path out of the success handling below.
                    return;
                }

                Log.d("PnSDK GoogleHelper", "Google Sign In was successful ");


                // getResult with ApiException.class throws that exception type if the task holds a
                // failure; the catch below reports it.
                GoogleSignInAccount account =  task.getResult(ApiException.class);
                String googleUserId = account.getId();
                String email = account.getEmail();

                //回调登录成功通知
                if(!TextUtils.isEmpty(googleUserId)){
                    loginListener.onResult(true, googleUserId,"");
                }else{
                    loginListener.onResult(false,"", "Google登录获取openid失败！");
                }
                Logger.debug("PnSDK GoogleHelper", "GoogleHelper--------personId:" + googleUserId );
                Logger.debug("PnSDK GoogleHelper", "GoogleHelper--------email:" + email );



            } catch (Exception e) {
                Log.e("PnSDK GoogleHelper", "Google sign in failed");
                // Any exception while reading the result becomes a failure whose message may be
                // null.
                loginListener.onResult(false,"", e.getMessage());
            }
        }
    }

    /**
     * @Description 发起Google登录
     * @param activity
     * @param listener
     */
    public static void login(Activity activity, LoginCallback listener) {
        Logger.debug("PnSDK GoogleHelper", "GooglHelper-->login");
        // Creating the client on demand lets login and logout be called in either order.
        if(signInClient == null){
            createSignInClient(activity);
        }
        loginListener = listener;
        //发起Google登录
        activity.startActivityForResult(signInClient.getSignInIntent(), 9001);
    }

    /**
     * @Description Google退出登录
     * @param activity
     */
    public static void logout(Activity activity) {
        if(signInClient == null){
            createSignInClient(activity);
        }
        // Binding the listener to the activity lets the Tasks API remove it when that activity
        // stops.
        signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Logger.debug("PnSDK GoogleHelper", "Google signOut+++++" + task.isSuccessful());
            }
        });
    }
}
