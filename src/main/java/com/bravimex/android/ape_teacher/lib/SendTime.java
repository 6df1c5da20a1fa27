/*
 * Rate-limits verification-code sends with one shared countdown run on the main looper. StartWait
 * sets 60 and posts it, then countDown lowers the count once a second and posts each value, and
 * CouldSend is true again only when the count reaches 0.
 */
package com.bravimex.android.ape_teacher.lib;

import android.os.Handler;
import android.os.Looper;

import com.bravimex.android.ape_teacher.Events.WaitTimeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 验证码的发送间隔：StartWait 后 60 秒内不能再发，每秒发一个 WaitTimeEvent（60 … 0）。
 */
public class SendTime {
    private static SendTime sendTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int waitTime = 0;

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            waitTime--;
            EventBus.getDefault().post(new WaitTimeEvent(waitTime));
            if (waitTime > 0) handler.postDelayed(this, 1000);
        }
    };

    private SendTime() {}

    public static synchronized SendTime get() {
        if (sendTime == null) sendTime = new SendTime();
        return sendTime;
    }

    public boolean CouldSend() {
        return waitTime == 0;
    }

    public void StartWait() {
        // Drops a pending tick first, so a restart in mid-countdown leaves only one chain ticking.
        handler.removeCallbacks(countDown);
        waitTime = 60;
        EventBus.getDefault().post(new WaitTimeEvent(waitTime));
        handler.postDelayed(countDown, 1000);
    }
}
