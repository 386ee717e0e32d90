/*
 * Abstract activity base that a game subclass completes with a project name, public key, payment
 * URL and product ids, and that handles media permissions, saving images to the gallery, and
 * in-app purchases. On each start it builds a billing client and connects. A successful setup
 * loads details for the configured products into a cache and replays purchases already owned,
 * while failed setups retry with growing delays. GGPay launches a purchase from cached or freshly
 * fetched details, and the result comes back through onPurchasesUpdated and FlowFinish. Each
 * purchased item found there goes through verifyDeveloperPayload, which posts the receipt to the
 * payment server and, depending on the answer, consumes the purchase or hands the receipt to the
 * game. buyProductId and isConsumable link the launch of a flow to its later result, and posted
 * work runs on the main looper.
 */
package com.yx.gg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.AlsaRex.extend.Utils.SdkHttpListener;
import com.AlsaRex.extend.YxBase64;
import com.AlsaRex.extend.YxBaseAct;
import com.AlsaRex.extend.YxCons;
import com.AlsaRex.extend.YxTool;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.unity3d.plugin.downloader.UnityDownloaderService;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing callbacks come to this activity itself: it is the purchases-updated listener given to
 * the client builder and the state listener given to startConnection.
 */
public abstract class GGBaseAct extends YxBaseAct implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Callback with no arguments; RequstProducts runs it only after product details were loaded
     * successfully.
     */
    public interface Action {
        void Invoke();
    }

    /**
     * Subclass hooks: the project name goes to YxCons in onCreate, the public key to the
     * downloader service and OnInitHandle, the pay URL is the fallback server address in
     * verifyDeveloperPayload, and the item ids drive both the startup product query and the replay
     * of owned purchases.
     */
    public abstract String GetProjName();
    public abstract String GetPublicKey();
    public abstract String GetPayUrl();
    public abstract String[] GetPayItemId();

    private static final String TAG = "GGBaseAct";
    /**
     * The retry delay starts at one second and doubles on each retry up to the 900000 ms cap:
     * 1000, 2000, 4000 … 512000, then 1024000 is clipped to 900000 and stays there until a
     * successful setup resets it.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 900000L;
    /**
     * Shared main-thread handler: reconnect attempts and purchase verification are posted here, so
     * they run on the UI thread whatever thread the billing callback used.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static so the settings dialog opened by onRequestPermissionsResult can be dismissed in
     * onActivityResult after the user returns from the settings screen.
     */
    private static AlertDialog permissionDlg = null;

    /**
     * Cache from product id to details, filled only by successful RequstProducts calls; GGPay
     * reads it to skip a new query.
     */
    private Map<String, ProductDetails> productId2DetailsMap = new HashMap<String, ProductDetails>();
    private BillingClient billingClient;
    /**
     * Id of the purchase flow in progress: set by Purchase, cleared when the flow finishes, fails
     * or is cancelled. FlowFinish ignores results while it is null.
     */
    private String buyProductId;
    private boolean isConsumable = true;
    private Purchase curPurchase = null;
    /**
     * Set true on successful setup and false on disconnect; it is only reported in onResume's log.
     */
    private boolean billingSetupComplete = false;
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    /**
     * Both permission branches in checkPermission request with this code, and
     * onRequestPermissionsResult only reacts to it.
     */
    private int REQUEST_CODE_READ_EXTERNAL_STORAGE = 998;
    private int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 999;
    private int REQUEST_MANAGE_EXTERNAL_STORAGE = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        YxTool.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The project name is stored in YxCons before ResetPath and GameUtil.init run, and the
        // subclass key is then handed to UnityDownloaderService's static BASE64_PUBLIC_KEY.
        YxCons.STR_PROJ_NAME = this.GetProjName();
        YxCons.ResetPath(this);
        GameUtil.init(this);

        UnityDownloaderService.BASE64_PUBLIC_KEY = GetPublicKey();
    }

    /**
     * Returns true only when both permissions of the API level's pair are already granted.
     * Otherwise it starts a permission request and returns false at once, and the user's answer
     * arrives later in onRequestPermissionsResult. From API 33 the pair is READ_MEDIA_IMAGES and
     * READ_MEDIA_VIDEO; below it, READ and WRITE_EXTERNAL_STORAGE.
     */
    public boolean checkPermission() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
            // 同时获取相册和视屏的权限，才返回true
            if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // 去申请读取相册的权限
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_READ_EXTERNAL_STORAGE);
                return false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // 去申请所有权限
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_READ_EXTERNAL_STORAGE);
                return false;
            }
        }
    }

    /**
     * Handles the answer to checkPermission's request; other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_READ_EXTERNAL_STORAGE) {
            // Only the first result is checked, so the request counts as granted when the first
            // permission of the pair is granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予
            } else {
                // 权限被拒绝，显示提示信息并引导用户去设置
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    permissionDlg = new AlertDialog.Builder(this)
                            .setTitle("Permission requests")
                            .setMessage("Click Allow to use our app")
                            .setPositiveButton("Go to allow", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                // Request code 2 is what onActivityResult matches to close this
                                // dialog and check the permissions again.
                                startActivityForResult(intent, 2);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create();
                    permissionDlg.show();
                } else {
                    checkPermission();
                }
            }
        }
    }

    //权限设置完后的回调函数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 当从设置中返回
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the user comes back from the settings page opened by the dialog; checking
        // again asks once more if the permissions are still missing.
        if (requestCode == 2) {
            permissionDlg.dismiss();
            permissionDlg = null;
            Toast.makeText(this, "The user returns from the settings page", Toast.LENGTH_SHORT).show();
            checkPermission();
        }
    }

    /**
     * 将图片写入到系统相册
     */
    public void updateImageToAlbum(String imagePath, String fileName) {
        // Inserts a new gallery entry under DCIM/Camera with the given display name and a JPEG
        // MIME type, then streams the file at imagePath into it in 8 KB chunks. A null insert
        // result or any exception, such as a missing source file, ends in a failure toast rather
        // than a thrown error.
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName); // 使用原始文件名
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");

            ContentResolver resolver = getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                // try-with-resources closes both streams, flushing the written image, before the
                // scan broadcast and the success toast.
                try (OutputStream os = resolver.openOutputStream(uri);
                     InputStream is = new FileInputStream(imagePath)) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) != -1) {
                        os.write(buffer, 0, bytesRead);
                    }
                }

                // 通知相册数据库更新
                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                sendBroadcast(mediaScanIntent);

                Toast.makeText(this, "Saved to album", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Save failed", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Save failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the argument as the debug message under the class TAG.
     */
    public void PrintLog(String tag) {
        Log.d(TAG, tag);
    }

    /**
     * An empty key is only logged. The client is still built with this activity as the purchases
     * listener and the connection is started; the setup result arrives in onBillingSetupFinished.
     */
    protected void OnInitHandle(String publicKey) {
        if (publicKey.isEmpty()) {
            PrintLog("Please put your app's public key.");
        }

        // Establish connection to billing client
        billingClient = BillingClient.newBuilder(CurrentActivity()).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    /**
     * Schedules another startConnection on the main handler after the current delay, then doubles
     * the stored delay for the next failure, capped at RECONNECT_TIMER_MAX_TIME_MILLISECONDS.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        handler.postDelayed(new Runnable() {
            public final void run() {
                billingClient.startConnection(GGBaseAct.this);
            }
        }, this.reconnectMilliseconds);
        this.reconnectMilliseconds = Math.min(this.reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Loads details for every configured item id into the cache, with no follow-up callback.
     */
    private void QueryAllProducts() {
        PrintLog("QueryAllProducts:");
        RequstProducts(GetPayItemId(), null);
    }

    /**
     * Restores purchases that are already owned. It asks the client for in-app purchases and, for
     * each configured item id, takes the first returned purchase that lists that id and posts it
     * to verifyDeveloperPayload on the main thread. Purchases for ids not in GetPayItemId are left
     * alone.
     */
    private void dealBeforePurse() {
        PrintLog("dealBeforePurse: 1111111111");
        BillingClient billingClient = this.billingClient;
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List purchaseList) {
                PrintLog("dealBeforePurse 222222 " + purchaseList.size());
                String[] productIds = GetPayItemId();
                if (productIds != null) {
                    for (String mKitchenType : productIds) {
                        if (purchaseList != null) {
                            PrintLog("dealBeforePurse  3333 Query inventory purchaseList: " + purchaseList.size());
                            Iterator iterator = purchaseList.iterator();
                            while (iterator.hasNext()) {
                                final Purchase purchase = (Purchase) iterator.next();
                                PrintLog("dealBeforePurse  3333333 : " + purchase.toString());
                                List curProducs = purchase.getProducts();
                                if (!curProducs.contains(mKitchenType)) {
                                    continue;
                                }
                                PrintLog("dealBeforePurse  444444444444444444 : " + mKitchenType);
                                final GGBaseAct $super = GGBaseAct.this;
                                $super.handler.post((Runnable) (new Runnable() {
                                    public void run() {
                                        PrintLog("dealBeforePurse  555555555555 : " + purchase.toString());
                                        verifyDeveloperPayload(purchase);
                                    }
                                }));
                                // Only the first matching purchase per configured id is verified;
                                // the loop then moves on to the next id.
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds one in-app product entry per id and queries their details asynchronously. On an OK
     * response each returned detail is stored under its product id and callBack, if given, then
     * runs. On any other code only a log is written, so callBack never runs and a waiting purchase
     * does not start. Ids the store does not return stay absent from the cache.
     */
    private void RequstProducts(String[] products, final Action callBack) {
        ArrayList<QueryProductDetailsParams.Product> productDetailsList = new ArrayList<>();
        for (int i = 0; i < products.length; i++) {
            productDetailsList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(products[i])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productDetailsList)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                int responseCode = billingResult.getResponseCode();
                PrintLog("onSkuDetailsResponse:" + billingResult + " code:" + GetResponseText(responseCode));
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    PrintLog("Failed to query inventory: " + billingResult.getDebugMessage());
                } else {
                    for (int i = 0; i < productDetailsList.size(); i++) {
                        ProductDetails productDetails = productDetailsList.get(i);
                        GGBaseAct.this.productId2DetailsMap.put(productDetails.getProductId(), productDetails);
                    }

                    if (callBack != null) {
                        callBack.Invoke();
                    }
                }
            }
        });
    }

    /**
     * Starts a consumable purchase for prodId, with userId as the account id. With cached details
     * the flow launches at once; otherwise the details are fetched first and the purchase is
     * attempted in the callback, where a still-missing product is only logged by Purchase.
     */
    public void GGPay(String prodId, String cookie, String userId)
    {
        YxTool.log(TAG, "prodId: " + prodId);
        ProductDetails product = this.productId2DetailsMap.get(prodId);

        if (product == null) {
            YxTool.log(TAG, "GGPay 11111111111");
            this.RequstProducts(new String[]{prodId}, new Action() {
                @Override
                public void Invoke() {
                    ProductDetails product = GGBaseAct.this.productId2DetailsMap.get(prodId);
                    YxTool.log(TAG, "GGPay 2222222222222 " + product);
                    GGBaseAct.this.Purchase(prodId, true, product, userId);
                }
            });
        } else {
            YxTool.log(TAG, "GGPay 333333333333333333");
            this.Purchase(prodId, true, product, userId);
        }
    }

    /**
     * Launches the billing UI for a single product, with account set as the flow's account id; the
     * outcome is delivered to onPurchasesUpdated.
     */
    private void launchPurchase(ProductDetails productDetails, String account) {
        List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
        params.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(params)
                .setObfuscatedAccountId(account)
                .build();

        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * buyProductId and isConsumable are stored before launching because FlowFinish reads them when
     * the result comes back; with null details nothing is stored or launched.
     */
    private void Purchase(String prodId, boolean consumable, ProductDetails productDetails, String account) {
        if (productDetails != null) {
            this.buyProductId = prodId;
            this.isConsumable = consumable;
            this.launchPurchase(productDetails, account);
        } else {
            PrintLog("未请求商品数据，请先请求:" + prodId);
        }
    }

    /**
     * OK passes the purchases to FlowFinish as a success, USER_CANCELED just clears the pending
     * id, and every other code goes to FlowFinish as a failure with the debug message.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        PrintLog("BillingResult [" + this.GetResponseText(responseCode) + "]: " + billingResult.getDebugMessage());
        switch(responseCode) {
            case BillingResponseCode.OK:
                PrintLog("onPurchasesUpdated 11111 ");
                this.FlowFinish(true, (String)null, purchases);
                break;
            case BillingResponseCode.USER_CANCELED:
                PrintLog("onPurchasesUpdated 11111 ");
                this.buyProductId = null;
                break;
            default:
                PrintLog("onPurchasesUpdated 3333333 ");
                this.FlowFinish(false, billingResult.getDebugMessage(), purchases);
        }
    }

    /**
     * Each start runs initPay, so a new billing client is built, connected and stored in the
     * field, which also reruns the product query and purchase restore once setup succeeds.
     */
    @Override
    public void onStart() {
        super.onStart();
        initPay();
    }

    @Override
    public void onResume() {
        super.onResume();
        PrintLog("onResume 00000000 " + billingSetupComplete + "  " + (billingClient != null));
    }

    /**
     * A null purchase list returns before anything else, leaving buyProductId as it was. On
     * success with a pending id, the id is cleared and the matching purchase is posted for
     * verification; if none matches, the buy is reported failed. A success with no pending id does
     * nothing, and a failure is reported only while an id is pending.
     */
    private void FlowFinish(Boolean success, String errMsg, List<Purchase> purchases) {
        if (purchases == null) {
            PrintLog("FlowFinish purchases == null ");
            return;
        }
        PrintLog("FlowFinish " + success.toString() + "   purchases size :" + purchases.size());
        if (success) {
            PrintLog("FlowFinish 11111111111 " + this.buyProductId + " " + this.isConsumable);
            final String mKitchenType = this.buyProductId;
            if (mKitchenType != null) {
                this.buyProductId = null;
                // When the pending buy is not consumable, the id is cleared and no verification is
                // posted; GGPay always passes true.
                if (this.isConsumable) {
                    String purchaseToken = null;
                    PrintLog("FlowFinish 222222222222 ");
                    if (purchases != null) {
                        Iterator iterator = purchases.iterator();

                        while (iterator.hasNext()) {
                            Purchase purchase = (Purchase) iterator.next();
                            List curProducs = purchase.getProducts();
                            PrintLog("FlowFinish 33333 " + purchase);
                            PrintLog("FlowFinish 33333 " + curProducs + "  " + purchase.getPurchaseState() + "  " + curProducs.contains(mKitchenType));
                            // Purchase state 1 is PurchaseState.PURCHASED, so pending purchases
                            // are skipped here; if nothing else matches, the buy counts as failed.
                            if (curProducs.contains(mKitchenType) && purchase.getPurchaseState() == 1) {
                                purchaseToken = purchase.getPurchaseToken();
                                this.curPurchase = purchase;
                                break;
                            }
                        }
                    }

                    if (purchaseToken == null) {
                        PrintLog("FlowFinish 44444444444444 ");
                        this.CallBackBuyFail("unknown purchaseToken:" + mKitchenType);
                    } else {
                        PrintLog("FlowFinish 555555555555555555 ");
                        // The purchase is captured in a final local so the posted runnable
                        // verifies this purchase even if curPurchase changes before it runs.
                        final Purchase tempPurchase = this.curPurchase;
                        this.handler.post((Runnable) (new Runnable() {
                            public void run() {
                                PrintLog("FlowFinish 6666666666666666 : " + tempPurchase.toString());
                                GGBaseAct.this.verifyDeveloperPayload(tempPurchase);
                            }
                        }));
                    }
                }
            }
        } else if (this.buyProductId != null) {
            this.CallBackBuyFail(errMsg);
        }
    }

    /**
     * Clears the pending id, so FlowFinish ignores further results until the next Purchase; the
     * error itself is only logged.
     */
    private void CallBackBuyFail(String error) {
        this.buyProductId = null;
        PrintLog("Error purchasing: " + error);
    }

    /**
     * Marks setup as lost and schedules a reconnect with the current backoff delay.
     */
    @Override
    public void onBillingServiceDisconnected() {
        PrintLog("onBillingServiceDisconnected");
        this.billingSetupComplete = false;
        this.retryBillingServiceConnectionWithExponentialBackoff();
    }

    /**
     * OK resets the backoff, marks setup complete, then loads product details and restores owned
     * purchases. SERVICE_UNAVAILABLE and BILLING_UNAVAILABLE are only logged and are not retried
     * from here; any other code schedules a reconnect.
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        int responseCode = result.getResponseCode();
        String debugMsg = result.getDebugMessage();

        PrintLog("onBillingSetupFinished: " + debugMsg + "(" + this.GetResponseText(responseCode) + ")");

        switch(responseCode) {
            case BillingResponseCode.OK:
                this.reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                this.billingSetupComplete = true;

                PrintLog("onBillingSetupFinished: 2222222222222222");
                this.QueryAllProducts();
                PrintLog("onBillingSetupFinished: 33333333333333");
                this.dealBeforePurse();
                PrintLog("onBillingSetupFinished: 4444444444444444444");
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.BILLING_UNAVAILABLE:
                PrintLog("Billing Service Unavailable:" + debugMsg);
                break;
            default:
                this.retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    /**
     * Uses the subclass public key, which OnInitHandle only checks for emptiness.
     */
    private void initPay() {
        this.OnInitHandle(GetPublicKey());
    }

    /**
     * Returns false for a null purchase or one not in state 1 (PURCHASED). Otherwise it sends the
     * receipt to the payment server and returns true as soon as the request is dispatched, before
     * any answer arrives. The answer then decides between consuming the purchase and forwarding
     * the receipt to the game.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        PrintLog("verifyDeveloperPayload 11111111 ");
        if (p == null) {
            PrintLog("verifyDeveloperPayload 22222222222222222 ");
            return false;
        } else {
            PrintLog("verifyDeveloperPayload 33333333333333333333 " + p.toString());
            if (p.getPurchaseState() != 1) {
                return false;
            } else {
                PrintLog("verifyDeveloperPayload 4444444444444444444 " + p.getOriginalJson() + "  " + p.getSignature());

                YxTool.log(TAG, "verifyDeveloperPayload: " + p.toString());
                // The inner JSON text carries cmd, the Base64 of the purchase's original JSON as
                // sd and the signature as st. Its quotes are already backslash-escaped so the text
                // can sit inside a quoted JSON string in the game message. For the server request
                // it is Base64-encoded again as pm, so the escapes travel unchanged.
                String jsonde = "{\\\"cmd\\\":\\\"new4\\\",\\\"sd\\\":\\\"" + YxBase64.encode(p.getOriginalJson().getBytes()) + "\\\",\\\"st\\\":\\\"" + p.getSignature() + "\\\"}";
                String params = "{\"m\":\"p\", \"cmd\":\"gg\",\"pm\":\"" + YxBase64.encode(jsonde.getBytes()) + "\"}";
                YxTool.log("params", params);
                // When GameUtil.isEmpty reports YxCons.baseUrl empty, it is filled once from
                // GetPayUrl and then reused for later requests.
                if (GameUtil.isEmpty(YxCons.baseUrl)) {
                    YxCons.baseUrl = GetPayUrl();
                }
                PrintLog("verifyDeveloperPayload 55555555555555 pay baseUrl" + YxCons.baseUrl);

                JSONObject jsonParams = null;
                try {
                    jsonParams = new JSONObject(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PrintLog("verifyDeveloperPayload 66666666666666 " + jsonParams.toString());
                final String finalJsonde = jsonde;
                final Purchase finalP = p;
                try {
                    // Posts the parameters to the base URL with GameUtil.cookie; an exception
                    // thrown while sending is only logged.
                    YxTool.doPostOkHttp(getApplicationContext(), new SdkHttpListener() {
                        @Override
                        public void onResponse(String responeResult) {
                            PrintLog("verifyDeveloperPayload 77777777777777777777 purchaseStateChanged " + responeResult);
                            // Any "rt" other than "4" consumes the purchase; otherwise the receipt goes to the game
                            boolean retBool = false;
                            // A null or empty body, a body that is not JSON, or one without an rt
                            // field leaves retBool false, since getString throws for a missing
                            // key, so the receipt goes to the game instead of being consumed.
                            if (responeResult != null && !"".equals(responeResult)) {
                                try {
                                    JSONObject json = new JSONObject(responeResult);
                                    String rt = json.getString("rt");
                                    if (!"4".equals(rt)) {
                                        retBool = true;
                                    }
                                } catch (JSONException e) {

                                }
                            }

                            PrintLog("verifyDeveloperPayload 8888888888888888888888 retBool " + retBool);
                            if (!retBool) {
                                YxTool.sendPayMsgToGame("{\"plat\":\"android\",\"m\":\"gg_pay\", \"cmd\":\"gg\",\"pm\":\"" + finalJsonde + "\"}");
                            } else {
                                PrintLog("verifyDeveloperPayload 999999999999999999  ");
                                // Consumption uses this purchase's token. The pay_success message
                                // below is sent right after the consume is queued, without waiting
                                // for onConsumeResponse, whose result is only logged.
                                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(finalP.getPurchaseToken()).build();
                                ConsumeResponseListener listener = new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            PrintLog("verifyDeveloperPayload 100000000000000 consumeAsync  success");
                                        } else {
                                            PrintLog("verifyDeveloperPayload 110000000000000 consumeAsync  fail" + billingResult.getDebugMessage());
                                        }
                                    }
                                };
                                billingClient.consumeAsync(consumeParams, listener);
                                YxTool.sendPayMsgToGame("{\"plat\":\"android\",\"m\":\"pay_success\",\"cmd\":\"3\",\"rs\":\"9\"}");
                                PrintLog("verifyDeveloperPayload 122222222222222222222 ");
                            }
                        }

                        @Override
                        public void onCancelled() {

                        }
                    }, jsonParams, YxCons.baseUrl, GameUtil.cookie);
                } catch (Exception e) {
                    PrintLog("verifyDeveloperPayload Exception " + e.getMessage());
                }
            }

            return true;
        }
    }

    /**
     * Maps a billing response code to its constant name for logs; a code not listed yields
     * "UnKnown".
     */
    private String GetResponseText(int responecode) {
        String responseText;
        switch(responecode) {
            case BillingResponseCode.SERVICE_TIMEOUT:
                responseText = "SERVICE_TIMEOUT";
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                responseText = "SERVICE_DISCONNECTED";
                break;
            case BillingResponseCode.OK:
                responseText = "OK";
                break;
            case BillingResponseCode.USER_CANCELED:
                responseText = "USER_CANCELED";
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                responseText = "SERVICE_UNAVAILABLE";
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                responseText = "BILLING_UNAVAILABLE";
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                responseText = "ITEM_UNAVAILABLE";
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                responseText = "DEVELOPER_ERROR";
                break;
            case BillingResponseCode.ERROR:
                responseText = "ERROR";
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                responseText = "ITEM_ALREADY_OWNED";
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                responseText = "ITEM_NOT_OWNED";
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                responseText = "FEATURE_NOT_SUPPORTED";
                break;
            default:
                responseText = "UnKnown";
        }
        return responseText;
    }

    /**
     * Returns this activity, which OnInitHandle uses as the context for the billing client
     * builder.
     */
    public Activity CurrentActivity()
    {
        return this;
    }
}
