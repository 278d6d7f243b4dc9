/*
 * Keeps a foreground notification for a VPN service that shows upload and download rates and
 * running totals. The constructor builds the notification and applies the current screen state
 * with a forced show. It also registers a receiver for screen on and off broadcasts, plus
 * user-present when visible and on Lollipop or later. While the service reports CONNECTED, each
 * broadcast goes through update, which changes the notification priority and registers the service
 * callback on screen on or unregisters it on screen off. The callback rewrites title and text from
 * traffic reports and reposts under id 1; destroy undoes the receiver, the callback and the
 * foreground state.
 */
package com.alrilor.android.notification;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zenreren.android.R;
import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.aidl.IMaikrVPNServiceCallback;
import com.alrilor.android.packet.AlrilorEvent;
import com.alrilor.android.packet.AlrilorWebsocketMessageType;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.packet.event.IPCServerReportEvent;
import com.alrilor.android.service.BaseVPNService;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.State;
import com.alrilor.android.util.TrafficMonitor;
import com.alrilor.android.util.Utils;

import java.util.Date;
import java.util.Locale;

/*
 * Foreground notification showing the VPN traffic speed,
 * updated through the VPN service callback while the screen is on
 * 用于VPN连上时显示网速的通知栏
 */
public class AlriLorNotification {

    private static Logger logger = Logger.getLogger(AlriLorNotification.class);

    private final KeyguardManager keyGuard;
    private final Service service;

    /*
     * Whether to show on unlock
     */
    private boolean showOnUnlock = false;

    /*
     * Whether the service callback is registered
     */
    private boolean callbackRegistered = false;

    /**
     * Cleared by destroy after unregistering, so a second destroy does not unregister it again.
     */
    private BroadcastReceiver lockReceiver;

    /**
     * Every show call posts this one builder, so title, text and priority changes accumulate on it
     * and are reposted together.
     */
    private NotificationCompat.Builder builder;
    private NotificationCompat.BigTextStyle style;
    private NotificationManager nm;


    /*
     * Notification content title
     */
    private String contentTitle;

    /*
     * Whether notification should be visible
     */
    private boolean visible;

    /**
     * Holds the priority state last applied by setVisible; because it starts true, a first request
     * for true only reposts when forced.
     */
    private boolean isVisible = true;

    /*
     * Constructor for AlriLorNotification
     */
    public AlriLorNotification(Service service, String contentTitle) {
        // With visible false, screen-on never raises the priority and the user-present broadcast
        // is not listened for.
        this(service, contentTitle, false);
    }

    /*
     * Constructor for AlriLorNotification
     */
    public AlriLorNotification(Service service, String contentTitle, boolean visibile) {
        this.service = service;
        this.contentTitle = contentTitle;
        this.visible = visibile;

        // These managers must be fetched before the init calls below: initNotificationBuilder uses
        // nm and initWithUpdateAction uses pm.
        this.keyGuard = (KeyguardManager) service.getSystemService("keyguard");
        nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);

        // The builder must exist before initWithUpdateAction, since setVisible and show use it.
        initNotificationBuilder();
        initWithUpdateAction();

        /*
         * Register for Screen-lock
         */
        registerLockReceiver(service, visibile);
    }

    /*
     * Return the screen lock receiver
     */
    private BroadcastReceiver lockReceiver() {
        return lockReceiver;
    }

    /*
     * Show the notification
     */
    public void show() {
        // Uses id 1, the same id destroy cancels; each call reposts the current builder content,
        // which is how text and priority changes become visible.
        service.startForeground(1, builder.build());
    }

    /*
     * Return the notification Builder
     */
    public NotificationCompat.Builder builder() {
        return builder;
    }

    /*
     * Destroy the Object
     */
    public void destroy() {
        // The receiver goes first so that a later screen broadcast cannot register the callback
        // again after it has been removed.
        if (lockReceiver != null) {
            service.unregisterReceiver(lockReceiver);
            lockReceiver = null;
        }
        unregisterCallback();
        // stopForeground(true) leaves foreground mode and removes the notification; cancel(1) also
        // clears the posted id.
        AlriLorNotification.this.service.stopForeground(true);
        service.stopForeground(true);
        nm.cancel(1);
    }

    /**
     * Totals and time from the previous server report; a lastUpdateTime of zero means no report
     * has been seen yet, which info uses when computing rates.
     */
    private long proxy_upload = 0;
    private long proxy_download = 0;
    private long lastUpdateTime = 0;
    private PowerManager pm;
    private IntentFilter screenFilter;

    /*
     * 回调的内部类实现
     */
    private IMaikrVPNServiceCallback.Stub callback = new IMaikrVPNServiceCallback.Stub() {

        @Override
        public void trafficUpdated(long txBytes, long rxBytes, long txTotal, long rxTotal) {
            // Per-interval byte counts and running totals are formatted; receive goes into the
            // title and transmit into the text.
            String txText = TrafficMonitor.instance.formatTraffic(txBytes);
            String rxText = TrafficMonitor.instance.formatTraffic(rxBytes);

            builder.setContentTitle(String.format(Locale.ENGLISH, service.getString(R.string.stat_summary_rx), rxText, TrafficMonitor.instance.formatTraffic(rxTotal)));
            builder.setContentText(String.format(Locale.ENGLISH, service.getString(R.string.stat_summary_tx), txText, TrafficMonitor.instance.formatTraffic(txTotal)));
            show();
        }

        @Override
        public void info(String value) {
            // 获取到消息体
            AlrilorWebsocketPacket msp_msg = AlrilorWebsocketPacket.fromString(value);

            // 消息为空则忽略
            if (msp_msg == null) {
                return;
            }

            // 事件消息
            if (msp_msg.getMessageType() == AlrilorWebsocketMessageType.MT_EVENT.getIndex()) {

                // 获取事件
                AlrilorEvent msp_msg_event = msp_msg.getEvent();

                // 获取到的事件是一个IPCServerReportEvent
                if (msp_msg_event instanceof IPCServerReportEvent) {
                    // 设置时间
                    float sec = 2;
                    long nowTime = new Date().getTime();

                    // 获取用户上传和下载情况
                    IPCServerReportEvent ise = (IPCServerReportEvent) msp_msg_event;
                    long download = ise.getDownload();
                    long upload = ise.getUpload();
                    // The first report has no previous time, so the 2-second default divisor is
                    // kept; the stored totals are still zero, so the first rate is the whole total
                    // divided by 2.
                    if (lastUpdateTime != 0) {
                        sec = ((float) (nowTime - lastUpdateTime)) / 1000;
                    }

                    // 计算平均速率
                    float download_rate = ((float) (download - proxy_download)) / sec;
                    float upload_rate = ((float) (upload - proxy_upload)) / sec;
                    // Stored after the rates are computed, so the next report is measured against
                    // this one.
                    proxy_download = download;
                    proxy_upload = upload;
                    lastUpdateTime = nowTime;

                    // 设置显示信息
                    builder.setContentTitle(String.format(Locale.ENGLISH,
                            service.getString(R.string.stat_summary_rx),
                            TrafficMonitor.instance.formatTraffic(Math.round(download_rate)),
                            TrafficMonitor.instance.formatTraffic(proxy_download)));

                    // Same layout as trafficUpdated: rate then running total, with receive in the
                    // title and transmit in the text.
                    builder.setContentText(String.format(Locale.ENGLISH,
                            service.getString(R.string.stat_summary_tx),
                            TrafficMonitor.instance.formatTraffic(Math.round(upload_rate)),
                            TrafficMonitor.instance.formatTraffic(proxy_upload)));
                    show();
                }
            }
        }

        // State changes are not reflected in the notification.
        @Override
        public void stateChanged(int state, String msg) {
        }

        @Override
        public void onStatusChanged(int status) {
        }
    };


    /*
     * Initialize Notification Builder
     * 初始化通知/通知信息
     */
    private void initNotificationBuilder() {
        /**
         * 注册频道
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // OREO FIX
            // IMPORTANCE_MIN and no sound keep the frequent reposts of speed updates quiet.
            NotificationChannel mChannel = new NotificationChannel("net_speed", "NetSpeed", NotificationManager.IMPORTANCE_MIN);
            mChannel.setSound(null, null);
            nm.createNotificationChannel(mChannel);
        }

        /**
         * PendingIntent 标志
         */
        int PendingIntent_FLAG_IMMUTABLE = 0;
        // FLAG_IMMUTABLE is applied only on Android 12 (S) and later; earlier versions pass no
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent_FLAG_IMMUTABLE = PendingIntent.FLAG_IMMUTABLE;
        }

        /**
         * 创建Intent和PendingIntent
         */
        builder = new NotificationCompat.Builder(service, "net_speed")
                .setWhen(0)
                .setColor(ContextCompat.getColor(service, R.color.material_accent_500))
                .setContentIntent(PendingIntent.getActivity(service, 0, new Intent(service, HomeActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
                        PendingIntent_FLAG_IMMUTABLE))
                .setSmallIcon(R.drawable.ic_stat);
    }

    /**
     * 更新操作
     */
    private void initWithUpdateAction() {
        String action;
        // Chooses the screen action matching the current screen state, using isScreenOn before
        // KITKAT_WATCH and isInteractive from then on, so the first update acts as if that
        // broadcast had just arrived.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? !pm.isScreenOn() : !pm.isInteractive()) {
            action = Intent.ACTION_SCREEN_OFF;
        } else {
            action = Intent.ACTION_SCREEN_ON;
        }

        // forceShow skips the CONNECTED check and makes setVisible post even when the priority is
        // unchanged, so the notification appears at construction.
        update(action, true);
    }

    private void update(String string, boolean forceShow) {
        // Broadcast-driven updates, which pass forceShow false, do nothing unless the service
        // reports CONNECTED; a service that is not a BaseVPNService reports 0.
        if (forceShow || getServiceState() == State.CONNECTED.getIndex()) {
            if (Intent.ACTION_SCREEN_OFF.equals(string)) {
                // On screen off, Lollipop and later always drop to minimum priority, while earlier
                // versions follow the visible flag; traffic updates stop because the callback is
                // unregistered.
                setVisible(visible && !Utils.isLollipopOrAbove(), forceShow);
                unregisterCallback();
            } else if (Intent.ACTION_SCREEN_ON.equals(string)) {
                // On screen on, the priority is raised only when visible, on Lollipop or later and
                // with the keyguard not restricting input; otherwise it stays at minimum until
                // user-present.
                setVisible(visible && Utils.isLollipopOrAbove() && !keyGuard.inKeyguardRestrictedInputMode(), forceShow);
                try {
                    registerServiceCallback(callback);
                } catch (RemoteException e) {
                }
                // The flag is set even when no binder was found or the call threw, so
                // unregisterCallback will later attempt removal.
                callbackRegistered = true;
            } else if (Intent.ACTION_USER_PRESENT.equals(string)) {
                // This action only arrives when registerLockReceiver added it to the filter.
                setVisible(true, forceShow);
            }
        }
    }

    private void registerServiceCallback(IMaikrVPNServiceCallback callback) throws RemoteException {
        IMaikrVPNService binder = service instanceof BaseVPNService ? ((BaseVPNService) service).binder() : null;
        if (binder != null) {
            binder.registerCallback(callback);
        }
    }

    private int getServiceState() {
        if (service instanceof BaseVPNService) {
            return ((BaseVPNService) service).getState();
        } else {
            return 0;
        }
    }

    private boolean callbackRegistered() {
        return callbackRegistered;
    }

    public void setVisible(boolean visible) {
        setVisible(visible, false);
    }

    public void setVisible(boolean visible, boolean forceShow) {
        // Priority changes and a repost happen only on a real flip, LOW when visible and MIN when
        // not; repeated equal values are ignored unless forceShow is set.
        if (isVisible != visible) {
            isVisible = visible;
            builder.setPriority(visible ? NotificationCompat.PRIORITY_LOW : NotificationCompat.PRIORITY_MIN);
            show();
        } else if (forceShow) {
            show();
        }
    }

    private boolean isVisible() {
        return isVisible;
    }

    private void unregisterCallback() {
        // The flag guard means a screen-off broadcast with no prior registration makes no binder
        // call.
        if (callbackRegistered) {
            try {
                unregisterServiceCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            callbackRegistered = false;
        }
    }

    private KeyguardManager keyGuard() {
        return keyGuard;
    }

    private void registerLockReceiver(Service service, boolean visibile) {
        screenFilter = new IntentFilter();

        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

        /*
         * Android 5.0 及以上同时监听解锁
         */
        if (visibile) {
            if (Utils.isLollipopOrAbove()) {
                screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            }
        }

        lockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AlriLorNotification.this.handleAction(intent.getAction());
            }
        };
        // Registered on the service context; destroy unregisters it.
        service.registerReceiver(lockReceiver, screenFilter);
    }

    private void handleAction(String action) {
        // The broadcast path passes no force, so the CONNECTED check applies.
        update(action);
    }

    public IntentFilter screenFilter() {
        return this.screenFilter;
    }

    private boolean showOnUnlock() {
        return showOnUnlock;
    }

    private void setLockReceiver(BroadcastReceiver lockReceiver) {
        this.lockReceiver = lockReceiver;
    }

    private void setCallbackRegistered(boolean callbackRegistered) {
        this.callbackRegistered = callbackRegistered;
    }

    private void update(String string) {
        update(string, false);
    }

    private void unregisterServiceCallback(IMaikrVPNServiceCallback callback) throws RemoteException {
        // Mirrors registerServiceCallback; without a binder nothing is removed.
        IMaikrVPNService binder = service instanceof BaseVPNService ? ((BaseVPNService) service).binder() : null;
        if (binder != null) {
            binder.unregisterCallback(callback);
        }
    }
}
