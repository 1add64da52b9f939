/*
 * Wraps a Google Play BillingClient for one Activity: it queries product details, launches
 * purchases, acknowledges and consumes them, and recovers unacknowledged ones, reporting outcomes
 * to a BillingListener. Queries, purchase flows and consumes go through executeServiceRequest,
 * which runs the task at once when the client is ready or otherwise connects through
 * startServiceConnection and runs it from the setup callback. Purchase results reach
 * onPurchasesUpdated either from Play directly, since this object is the client's listener, or
 * relayed by handleQueryResult after a query. They are then sorted by response code into
 * handlePurchase or invoke_cancel. The static isPurchasing flag decides whether showFail and
 * showSubFail send anything and is passed on with each purchase result.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.sdk.core.account.ActivityUtil;
import app.util.Logger;
import app.util.MessageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 专门负责 处理google play的操作，检查、重试、内购流程、消耗。
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Callback for acknowledgePurchase. onComplete runs after any acknowledge response,
     * successful or not, and does not receive the response code.
     */
    public interface AcknowledgeCallback {
        void onComplete();
    }

    /**
     * The helper classes in this package write the same tag string literally in their own log
     * calls.
     */
    private static final String TAG = "PnSDK BillingManager";

    private Activity activity;
    private BillingListener listener;
    /**
     * Package-private so QueryPurchasesTask can check it for null and query through it; destroy
     * sets it to null after ending a ready connection.
     */
    BillingClient billingClient;

    /**
     * Filled by initiatePurchaseFlow and keyed by SKU. Buying the same SKU again replaces the
     * earlier entry.
     */
    private Map<String, SkuDetails> pendingSkuDetails = new HashMap<>();

    //记录上一次连接返回的code
    private int lastResponseCode;

    /**
     * Static, so it is shared by every BillingManager instance. initiatePurchaseFlow sets it true
     * and handleQueryResult overwrites it, and it gates the messages sent by showFail and
     * showSubFail.
     */
    private static boolean isPurchasing = false;


    /**
     * 创建BillingClient并设置购买更新的监听
     */
    public BillingManager(Activity activity, BillingListener listener) {
        Logger.trace(TAG, "*** BillingManager() *** >>  初始化BillingManager 创建BillingClient");
        this.activity = activity;
        this.listener = listener;

        // The client is built here but not connected; the first request made through
        // executeServiceRequest connects it.
        BillingClient.Builder billingBuilder = BillingClient.newBuilder(activity);
        billingBuilder.enablePendingPurchases();//开启挂起（pending）的购买
        billingBuilder.setListener(this);//设置监听回调
        this.billingClient = billingBuilder.build();
    }


    /**
     * 查询订阅项(subs)的skuDetail，查询失败时回调null
     */
    public void queryWithProducts(final List<String> productIds, final ProductListCallback callback) {
        // Inside the task the callback gets exactly one call: null when the client is missing or
        // the query fails, otherwise the list Play returned.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    showSubFail("11");
                    Logger.debug(TAG,
                            "queryWithProducts(): billingClient was null  -quitting ! showFail(11) ");
                    callback.onResult(null);
                    return;
                }
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(productIds);
                builder.setType("subs");
                billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Any non-OK code discards the returned list, so callers only have to test
                        // for null; SubsOnlyCallback and MergedListCallback rely on this to tell a
                        // failed subs query apart.
                        if (billingResult.getResponseCode() != 0) {
                            Logger.error(TAG, "queryWithProducts failed!");
                            skuDetailsList = null;
                        }
                        callback.onResult(skuDetailsList);
                    }
                });
            }
        });
    }

    /**
     * 先查询消费项(inapp)，再查询订阅项，合并后回调
     */
    public void queryInappAndSubsProducts(List<String> productIds, ProductListCallback callback) {
        // The task queries inapp details; its InappQueryCallback then calls queryWithProducts for
        // subs, which passes through executeServiceRequest a second time, and one of the two list
        // callbacks delivers the combined result.
        executeServiceRequest(new QueryPurchasesTask(this, callback, productIds));
    }

    /**
     * 查询指定类型的skuDetail
     */
    public void querySkuDetailsAsync(final String skuType, final List<String> skuList,
                                     final SkuDetailsResponseListener responseListener) {
        Logger.trace(TAG, "*** querySkuDetailsAsync() *** 查询skuDetail");
        // Unlike queryWithProducts there is no client null check and no filtering: the listener
        // receives Play's result and list unchanged, whatever the response code.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(skuList);
                builder.setType(skuType);
                billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        Logger.debug(TAG, "querySkuDetailsAsync()>> 查询skuDetail结束");
                        responseListener.onSkuDetailsResponse(billingResult, skuDetailsList);
                    }
                });
            }
        });
    }

    /**
     * 处理购买的结果（函数）
     */
    private void handlePurchase(Purchase purchases) {
        Logger.trace(TAG, "*** handlePurchase() *** 验证购买 callback");

        if (null != purchases) {
            Logger.debug(TAG, "handlePurchase()>> purchase.getOrderId():" + purchases.getOrderId());
        }
        Logger.debug(TAG, "mIsPurchasing: " + isPurchasing);
        // Null is forwarded as well; onPurchasesUpdated passes null when a successful result
        // carries an empty purchase list. The current isPurchasing value goes along with it.
        if (null != listener)
            listener.onPurchaseResult(purchases, isPurchasing);
    }

    /**
     * 输出购买流程开始和结束的日志
     */
    private void notifyPaymentState(boolean isstart, SkuDetails skuDetails) {
        Logger.trace(TAG, "*** invoke() ***");

        // Only writes a log line for the start or end of a payment; nothing else is notified here.
        if (isstart) {
            Logger.debug(TAG, "invoke()>>  onPayment start");
        } else {
            Logger.debug(TAG, "invoke()>>  onCancel end");
        }
    }

    /**
     * 通知listener取消购买
     */
    private void invoke_cancel(int responsecode) {
        Logger.trace(TAG, "*** invokeCancle() ***");
        // The raw billing response code is passed through, for example 1 for a user cancel or -3
        // for a timeout, so the listener can tell the causes apart.
        if (null != listener)
            listener.onPurchaseCanceled(responsecode);
        notifyPaymentState(false, null);
    }

    /**
     * 处理查询购买的结果，成功时交给onPurchasesUpdated处理
     */
    private void handleQueryResult(Purchase.PurchasesResult queryResult, boolean issub) {
        Logger.trace(TAG, "*** onQueryPurchasesFinished() ***  " + "查询购买结束");

        // A non-OK code always ends in invoke_cancel. Only for subscription queries (issub true)
        // do codes -1, -3 and 6 also send messages 12, 07 and 13, and those are sent only while
        // isPurchasing is set.
        if (queryResult.getResponseCode() != 0) {
            Logger.debug(TAG,
                    "onQueryPurchasesFinished()>>  esult code (" + queryResult.getResponseCode() + ") was bad -quitting");
            if (issub) {
                if (queryResult.getResponseCode() == -1) {
                    Logger.error(TAG,
                            "onQueryPurchasesFinished()>>  " + "billingClient isReady == false! showFail(12)  ");
                    showFail("12");
                }
                if (queryResult.getResponseCode() == -3) {
                    Logger.debug(TAG,
                            "onQueryPurchasesFinished()>>  " + "PurchasesResult>>  resultCode: SERVICE_TIMEOUT , 请求超时。showFail(07)");
                    showFail("07");
                }
                if (queryResult.getResponseCode() == 6) {
                    Logger.debug(TAG,
                            "onQueryPurchasesFinished()>>  " + "PurchasesResult>>  resultCode: INTERNAL_ERROR , Google 内部未知错误，重启游戏。showFail(13)");
                    showSubFail("13");
                }
                Logger.debug(TAG,
                        "onQueryPurchasesFinished()>>  result code (" + queryResult.getResponseCode() + ") was bad -quitting ! ");
            }
            invoke_cancel(queryResult.getResponseCode());
            return;
        }

        Logger.debug(TAG, "onQueryPurchasesFinished()>>  Query inventory was successful");
        // Assigned before the relay so handlePurchase hands issub to the listener as the
        // purchasing flag; it also changes what later showFail and showSubFail calls do.
        isPurchasing = issub;
        // Reuses the Play update handler, so queried purchases pass through the same acknowledged
        // check and purchase-state check as a fresh purchase.
        onPurchasesUpdated(queryResult.getBillingResult(), queryResult.getPurchasesList());
    }

    /**
     * 购买中时发送可重试的错误信息
     */
    private void showFail(String code) {
        // Nothing is sent unless isPurchasing is set; this sends ERROR_INFO_RETRY, while
        // showSubFail sends ERROR_INFO.
        if (isPurchasing) {
            Logger.trace(TAG, "*** showFail() *** " + code);
            MessageUtils.sendMessage("ERROR_INFO_RETRY", code);
        }
    }

    /**
     * 购买中时发送错误信息
     */
    final void showSubFail(String code) {
        // Package-private and final so QueryPurchasesTask can report a missing client with code
        // 11.
        if (isPurchasing) {
            Logger.trace(TAG, "*** showFail() *** " + code);
            MessageUtils.sendMessage("ERROR_INFO", code);
        }
    }


    /**
     * 客户端已就绪时直接执行任务，否则先连接Google play再执行
     */
    private void executeServiceRequest(final Runnable runnable) {
        Logger.trace(TAG, "*** executeServiceRequest() *** 执行任务");

        // billingClient must be non-null here. After destroy has cleared it, any request that
        // reaches this point fails on this call.
        Logger.debug(TAG, "executeServiceRequest()>>  mBillingClient.isReady(): " + billingClient.isReady());

        // When the client is not ready the runnable is handed to the connection callback and runs
        // only if setup returns 0. On any other setup code it never runs, and the failure is
        // reported through showFail or invoke_cancel instead.
        if (billingClient.isReady()) {
            Logger.debug(TAG, "executeServiceRequest()>>   serviceConnected!");
            runnable.run();
        } else {
            Logger.error(TAG,
                    "executeServiceRequest()>>  billing Client setup failed,retry!");
            startServiceConnection(runnable);
        }
    }

    /**
     * 关闭链接
     */
    public void destroy() {
        Logger.trace(TAG, "*** destroy() *** >> BillingManager destroy. 销毁购买功能");
        // The client is ended and cleared only while it is ready; a client that is not connected
        // stays referenced as it is.
        if (null != billingClient && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }


    /**
     * 执行购买流程。在这之前要进行检查连接google play。
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails) {
        Logger.trace(TAG, "**** initiatePurchaseFlow() ****  开始执行购买流");
        // Raised before the null check and before connecting, so failures reported during
        // connection or by the flow can send their messages through showFail and showSubFail.
        isPurchasing = true;
        if (null == skuDetails) {
            Logger.debug(TAG, "initiatePurchaseFlow()>> skuDetails is null , return!");
            return;
        }
        Logger.debug(TAG, "initiatePurchaseFlow()>> skuDetails.toString:" + skuDetails.toString());
        pendingSkuDetails.put(skuDetails.getSku(), skuDetails);
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Only logs when no user is logged in; the flow is launched either way.
                if (!ActivityUtil.isLoggedIn()) {
                    Logger.error(TAG, "initiatePurchaseFlow()>> uid 是0！用户没登录！不应该看到此日志！");
                }

                Logger.info(TAG, "initiatePurchaseFlow()>> 执行购买弹框 start");

                BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                flowBuilder.setSkuDetails(skuDetails);
                BillingFlowParams flowParams = flowBuilder.build();
                // This only opens the Play purchase screen. The outcome arrives later in
                // onPurchasesUpdated, through the listener set in the constructor.
                billingClient.launchBillingFlow(activity, flowParams);

                // Fires right after the launch call returns, before the user has completed or
                // cancelled the purchase.
                if (null != listener)
                    listener.onPurchaseFlowLaunched();

                Logger.info(TAG, "initiatePurchaseFlow(object , string)>> end");
            }
        });
    }


    /**
     * 连接Google play服务，连接成功后执行runnable
     */
    public void startServiceConnection(final Runnable runnable) {
        Logger.trace(TAG, "**** startServiceConnection() **** 开始连接Google play");
        // Each call starts a new connection attempt. The runnable runs from the setup callback,
        // not when this method returns.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.debug(TAG,
                        "startServiceConnection()>>  onBillingSetupFinished()>> " + "billing 设置完毕，返回code: " + billingResult.getResponseCode());

                // Code 0 (OK) runs the deferred task; a null runnable makes this a plain connect
                // with no follow-up.
                if (billingResult.getResponseCode() == 0) {
                    Logger.info(TAG, "startServiceConnection()>>  Service connection is valid ");
                    if (runnable != null) {
                        Logger.notice("startServiceConnection()>>  Service " + "connection is valid,Action.");
                        runnable.run();
                    }
                } else {
                    // Code 5 is treated here as a connection already in progress: message 08 is
                    // sent, and then the code still falls through to invoke_cancel below.
                    if (billingResult.getResponseCode() == 5) {
                        Logger.warn("startServiceConnection()>>  " + "Client is already in the process of connecting to billing service , 稍后再试!");
                        showFail("08");
                    } else {
                        // For -1, destroy is called, which ends and clears the client only if it
                        // reports ready, and message 09 is sent. The branch returns before
                        // invoke_cancel and before lastResponseCode is written.
                        if (billingResult.getResponseCode() == -1) {
                            Logger.warn("startServiceConnection()>>  Client was already closed and can't be reused. Please create another instance ,billingClent失效");
                            try {
                                destroy();
                                Logger.error(TAG,
                                        "startServiceConnection()>>  已经销毁client,重新执行购买时会重新实例client。");
                                showFail("09");
                            } catch (Exception e) {
                                Logger.error(TAG, e.toString());
                                Logger.warn("startServiceConnection()>>  发生严重错误，需要重启游戏才能继续充值");
                                showSubFail("11");
                            }
                            return;
                        }
                        // Code 3 only adds a log line; like every other non-zero code except -1,
                        // it ends in invoke_cancel.
                        if (billingResult.getResponseCode() == 3) {
                            Logger.error(TAG, "Client UNAVAILABLE! ， 检查Google play 服务、是否设置Google账户、国家地区...");
                        }
                    }

                    invoke_cancel(billingResult.getResponseCode());
                }
                // Skipped by the -1 branch, so after that failure the field still holds the code
                // from the previous setup.
                lastResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The client does not reconnect at this point. The next request reconnects through
                // executeServiceRequest, because isReady() is then false.
                Logger.warn("startServiceConnection()>>  onBillingServiceDisconnected()");
                if (null != listener)
                    listener.onServiceConnectionChanged(false);
            }
        });

    }


    /**
     * 购买更新的回调，处理购买结果和各种错误码
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        Logger.trace(TAG, "*** onPurchasesUpdated() *** >>start-- 执行完查询, billingResult responseCode: " + billingResult.getResponseCode());
        Logger.debug(TAG, "BillingManager toString: " + this.toString());
        // Every code is recorded before branching, including results relayed from
        // handleQueryResult, not only live purchase updates.
        BillingCodeRecorder.record(billingResult.getResponseCode());
        // 0 (OK) and 7 (already owned) both take the purchase path, so an item that is already
        // owned is processed the same way as a new purchase.
        if (billingResult.getResponseCode() == 0 || billingResult.getResponseCode() == 7) {
            Logger.debug(TAG, "onPurchasesUpdated()>> " + "开始执行补单或者正常购买");
            Purchase state_p = null;
            if (purchases == null || purchases.size() == 0) {
                Logger.debug(TAG, "onPurchasesUpdated()>> " + "no hava purchase");
                handlePurchase(null);
                return;
            }
            // Only the last unacknowledged purchase survives the loop. For example, with [A
            // unacked, B acked, C unacked], only C is examined below and A is not reported in this
            // call.
            for (Purchase purchase : purchases) {
                Logger.debug(TAG, "onPurchasesUpdated()>> purchase.toString(): " + purchase.toString());
                if (!purchase.isAcknowledged()) {
                    Logger.debug(TAG, "purchase not acknowledge: " + purchase.getSku());
                    state_p = purchase;
                } else {
                    Logger.debug(TAG, "purchase has acknowledge.");
                }
            }
            // When every purchase is already acknowledged, the listener is not called at all,
            // unlike the empty-list case above, which sends handlePurchase(null).
            if (null != state_p) {
                Logger.debug(TAG, "onPurchasesUpdated()>> 有效负载：" + state_p.getOriginalJson()
                        + "  购买的商品信息：" + state_p.toString());
                //购买状态：0 未指明，1 已购买，2 待处理
                int state = state_p.getPurchaseState();
                // Only state 1 reaches handlePurchase; pending (2) and unspecified (0) purchases
                // are only logged.
                if (state == 2) {
                    Logger.info(TAG, "onPurchasesUpdated()>> " + "待处理的购买（应用外）");
                }
                if (state == 1) {
                    Logger.info(TAG, "onPurchasesUpdated()>> " + "已经完成Google Play购买");
                    Logger.debug(TAG, "onPurchasesUpdated()>> " + "handlePurchase start");
                    handlePurchase(state_p);
                    Logger.debug(TAG, "onPurchasesUpdated()>> " + "handlePurchase end");
                }
                if (state == 0) {
                    Logger.info(TAG, "onPurchasesUpdated()>> " + "未指明状态");
                }
            } else {
                Logger.debug(TAG, "onPurchasesUpdated()>> " + "purchase is null！");
            }

        } else if (billingResult.getResponseCode() == 1) {
            Logger.error(TAG,
                    "onPurchasesUpdated()>> " + "user cancelled the purchase flow , skipping");
            invoke_cancel(1);
        } else if (billingResult.getResponseCode() == -1) {
            Logger.error(TAG, "打开购买页面时发生异常，检查账号配置。也有可能绑定Google服务失败,billingclient没准备好,重启游戏");
            showSubFail("05");
            invoke_cancel(-1);
        } else if (billingResult.getResponseCode() == 6) {
            Logger.error(TAG,
                    "onPurchasesUpdated()>> " + "resultCode: ERROR ");
            showFail("13");
            invoke_cancel(6);
        } else if (billingResult.getResponseCode() == 5) {
            Logger.debug(TAG,
                    "onPurchasesUpdated()>> " + "resultCode: DEVELOPER_ERROR , 传入的SkuDetail is nll. ");
            showFail("06");
            invoke_cancel(5);
        } else if (billingResult.getResponseCode() == -3) {
            Logger.debug(TAG,
                    "onPurchasesUpdated()>> " + "resultCode: SERVICE_TIMEOUT , 请求超时。 ");
            showFail("07");
            invoke_cancel(-3);
        } else {
            Logger.debug(TAG,
                    "onPurchasesUpdated()>>  get unknow resultCode: " + billingResult.getResponseCode());
            showSubFail("15");
            invoke_cancel(billingResult.getResponseCode());
        }

        // For non-OK results that carry purchases, this returns at the first purchase whose SKU is
        // not Play's static test SKU; the only effect is that the closing log line is skipped.
        if (billingResult.getResponseCode() != 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                if (null != purchase && null != purchase.getSku()
                        && !purchase.getSku().equals("android.test.purchased")) {
                    Logger.debug(TAG,
                            "onPurchasesUpdated()>> 失败：error02:" + billingResult.getDebugMessage()
                                    + "---" + billingResult.getResponseCode());
                    return;
                }
            }
        }
        Logger.debug(TAG, "onPurchasesUpdated()>> " + "--end--");

    }

    /**
     * This calls the client directly instead of going through executeServiceRequest, so the
     * client must already be connected.
     */
    public void acknowledgePurchase(String token, final AcknowledgeCallback callback) {
        Logger.trace(TAG, "**--acknowledgePurchase()--**");
        AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(token);
        // The response code is only logged and the callback runs in every case, so a failed
        // acknowledge can be seen only in the log.
        this.billingClient.acknowledgePurchase(
                acknowledgePurchaseParams.build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NotNull BillingResult billingResult) {
                        Logger.debug(TAG, "acknowledge : " + billingResult.getResponseCode());
                        callback.onComplete();

                    }
                });
    }

    /**
     * @param token   purchaseToken
     * @param transId 交易id，为空时不执行消费
     */
    public void consumeAsync(final String token, String transId, final String price, final String currency) {
        Logger.trace(TAG, "*** consumeAsync() *** 执行消费");
        // transId is only checked and logged; the consume request itself uses only the token. A
        // null transId throws here, because isEmpty is called on it.
        if (transId.isEmpty()) {
            Logger.debug(TAG, "transactionid isEmpty 执行消费失败！");
            return;
        }
        Logger.debug(TAG,
                "执行消费 purchaseToken: " + token);
        Logger.debug(TAG,
                "执行消费 transactionid: " + transId);
        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Logger.trace(TAG, "consumeAsync()>> onConsumeResponse");

                if (billingResult.getResponseCode() == 0) {
                    Logger.debug(TAG, "consumeAsync()>> onConsumeResponse完成消费");
                } else {
                    Logger.debug(TAG, "consumeAsync()>> onConsumeResponse消费失败");
                }
                // The listener receives the token Play echoes back together with the raw response
                // code, on success and on failure alike.
                if (null != listener)
                    listener.onConsumeResult(purchaseToken, billingResult.getResponseCode());
            }
        };
        final Runnable consumeRunnable = new Runnable() {
            @Override
            public void run() {
                ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
                consumeParams.setPurchaseToken(token);
                Logger.debug(TAG,
                        "执行消费 没有负载");
                // Consuming an inapp purchase lets the same SKU be bought again. The result
                // arrives in consumeListener above.
                billingClient.consumeAsync(consumeParams.build(), consumeListener);
            }
        };
        Logger.info(TAG, "consumeAsync()>> 执行消费：BillingClient.consumeAsync");
        executeServiceRequest(consumeRunnable);
    }


    /**
     * 查询未确认的消费项和订阅项
     */
    public void queryUnacknowledgedPurchases() {
        Logger.trace(TAG, "**** queryUnacknowlegePurchase() **** 查询未确认的购买项");
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    showSubFail("11");
                    Logger.debug(TAG,
                            "queryUnacknowlegePurchase()>> billingClient was null  -quitting ! showFail(11) ");
                    return;
                }
                Logger.info(TAG, "queryUnacknowlegePurchase()>> Querying consum & subscriptions start");
                Purchase.PurchasesResult consumPurchasesResult = null;
                Purchase.PurchasesResult subscripPurchasesResult = null;
                if (billingClient != null) {
                    //消费项
                    consumPurchasesResult = billingClient.queryPurchases("inapp");
                    //订阅项
                    subscripPurchasesResult = billingClient.queryPurchases("subs");
                    if (null != consumPurchasesResult) {
                        Logger.debug(TAG, "queryUnacknowlegePurchase()>> consumPurchasesResult: " + consumPurchasesResult.toString() + "  response code: " + consumPurchasesResult.getResponseCode());
                    }
                    if (null != subscripPurchasesResult) {
                        Logger.debug(TAG, "queryUnacknowlegePurchase()>> subscripPurchasesResult: " + subscripPurchasesResult.toString() + "  response code: " + subscripPurchasesResult.getResponseCode());
                    }
                }
                if (null == consumPurchasesResult && null == subscripPurchasesResult) {
                    Logger.debug(TAG, "queryUnacknowlegePurchase()>> consumPurchasesResult is null! ");
                    invoke_cancel(consumPurchasesResult.getResponseCode());
                    return;
                }
                // The method gives up here only when both queries failed; if either one succeeded,
                // its list is examined below.
                if (consumPurchasesResult.getResponseCode() != 0 && subscripPurchasesResult.getResponseCode() != 0) {
                    Logger.debug(TAG,
                            "queryUnacknowlegePurchase()>> result code (" + consumPurchasesResult.getResponseCode() + ") was bad -quitting");
                    invoke_cancel(consumPurchasesResult.getResponseCode());
                    return;
                }

                //先判定消费项，再判定订阅项
                if (consumPurchasesResult != null) {
                    List<Purchase> consumList = consumPurchasesResult.getPurchasesList();
                    if (consumList == null || consumList.size() <= 0) {
                        Logger.debug(TAG, "queryUnacknowlegePurchase()>> 不存在未确认的消费项");
                    } else {
                        Logger.debug(TAG, "queryUnacknowlegePurchase()>> 存在未确认的消费项");
                        handleQueryResult(consumPurchasesResult, false);
                        return;
                    }
                }
                if (subscripPurchasesResult != null) {
                    List<Purchase> subsList = subscripPurchasesResult.getPurchasesList();
                    if (subsList == null || subsList.size() <= 0) {
                        Logger.debug(TAG, "queryUnacknowlegePurchase()>> 不存在未确认的订阅项");
                    } else {
                        for (Purchase purchase : subsList) {
                            if (purchase == null) {
                                Logger.debug(TAG, "queryUnacknowlegePurchase()>> purchase is null, continue");
                                continue;
                            }
                            if (!purchase.isAcknowledged()) {
                                Logger.debug(TAG, "queryUnacknowlegePurchase()>> 存在未确认的订阅项：" + purchase.getSku());
                                handleQueryResult(subscripPurchasesResult, false);
                                return;
                            }
                        }
                    }
                }
                // Reached when nothing unacknowledged was found. With an OK inapp result and an
                // empty list, handlePurchase(null) reaches the listener through the relay, and
                // invoke_cancel(0) follows it.
                handleQueryResult(consumPurchasesResult, false);
                Logger.debug(TAG, "queryUnacknowlegePurchase()>> 不存在未确认的购买项");
                invoke_cancel(consumPurchasesResult.getResponseCode());
            }
        });
    }

}
