/*
 * Shows a week-long catch-up timeline for one channel: an hour ruler and a programme list in two
 * reversed horizontal RecyclerViews that scroll together at a fixed pixelsPerMinute, with
 * curShowTimeMillis as the shown time. showChannel builds the hour list on a worker thread and
 * starts the first programme load. Once each list is laid out, it is scrolled so the shown time
 * lines up, and scrolling to the last programme loads the previous day. Forward and rewind steps
 * and a one-second ClockTask move both lists by one minute per step. uiHandler messages 3000, 4000
 * and 6000 drive auto-hide, seek settling and automatic advance on the main thread, and the shared
 * loading flag blocks stepping and paging until a load finishes.
 */
package com.lanvelor.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.adapter.EpgProgramAdapter;
import com.lanvelor.adapter.HourRulerAdapter;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.EpgDataLoader;
import com.lanvelor.util.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class EpgBarBackView extends LinearLayout {
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * constructor's context here.
     */
    private Context mContext = getContext();
    private RecyclerView timeRulerView;
    private RecyclerView programView;
    private TvSeekBar progressBar;
    private TextView timeTextView;
    ProgressBar loadingProgressBar;

    /**
     * Set in InitView as (screenWidth / 4) / 60 with integer division; a 1920-pixel screen gives
     * 480 pixels per hour and 8 per minute, so one step scrolls both lists by 8 pixels.
     */
    private int pixelsPerMinute;
    private LinearLayoutManager programLayoutManager;
    private HourRulerAdapter timeRulerAdapter;
    EpgProgramAdapter programAdapter;

    /**
     * 03:00 after the end of the shown day, as set in showChannel; the hour list counts back 7
     * days from here, and dayEndMillis minus 3 h (midnight) is the forward limit for the shown
     * time.
     */
    private long dayEndMillis;
    /**
     * Every one-minute step changes this by 60000 ms and scrolls both lists by pixelsPerMinute, so
     * the text and the two lists stay in step.
     */
    private long curShowTimeMillis;

    private Handler uiHandler;
    private Timer timer;
    private ClockTask clockTask;

    private String currentTimeString = "";

    private SimpleDateFormat hourFmt = new SimpleDateFormat("yyyyMMdd HH", Locale.getDefault());
    private SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public EpgBarBackView(Context context) {
        super(context);
        InitView();
    }

    public EpgBarBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitView();
    }

    public EpgBarBackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitView();
    }

    /**
     * 计算时间轴需要移动的距离
     */
    private int computeHourScrollOffset() {
        try {
            // 先把当前时间显示在最右边
            // 补上第一个小时的距离
            currentTimeString = hourFmt.format(new Date(curShowTimeMillis)) + ":00";
            // Minutes from dayEndMillis to the shown time plus 90, truncated after the float
            // division. Example: shown 22:00 with dayEndMillis at 03:00 next day gives -300 + 90 =
            // -210, then -258 after the next line, or -2064 pixels at 8 per minute.
            long minutes = (long) ((curShowTimeMillis - dayEndMillis + 90 * 60 * 1000) / (1000 * 60f));
            minutes -= 48;
            return (int) (minutes * pixelsPerMinute);
        } catch (Exception e) {
            // A failed format yields an offset of 0, so the ruler is not scrolled.
            return 0;
        }
    }

    /**
     * 计算节目列表需要移动的距离
     */
    private int computeEpgScrollOffset() {
        try {
            // 先把当前时间显示在最右边
            // 补上第一个小时的距离
            currentTimeString = hourFmt.format(new Date(curShowTimeMillis)) + ":00";
            long minutes = (long) ((curShowTimeMillis - dayEndMillis + 90 * 60 * 1000) / (1000 * 60f));
            // Same base as computeHourScrollOffset but adding 8 minutes: the 22:00 example gives
            // -202 minutes, or -1616 pixels, 56 minutes (448 pixels) more than the ruler's offset.
            minutes += 8;
            Log.e("1111", "countNowTimeDistance2: minutes=" + minutes);
            int distance = (int) (minutes * pixelsPerMinute);
            Log.e("1111", "countNowTimeDistance2: distance=" + distance);
            return distance;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Set by showChannel; loadEpg builds the loader key from its alias, id and classify id.
     */
    private LiveChannelInfo channel;
    /** A time in the oldest day whose programmes are loaded: the shown day, then each page's. */
    private long oldestDayMillis;

    /**
     * Parses endTime (yyyyMMdd HH:mm) into a local shown time that shadows the field, derives that
     * day's 00:00, and passes both with an empty list and isInitData to EpgLoadCallback for
     * EpgDataLoader; any exception is swallowed.
     */
    private void loadEpg(String endTime, final boolean isInitData) {
        final ArrayList<EpgItem> programList = new ArrayList<>();
        try {
            long curShowTimeMillis = dateTimeFormat.parse(endTime).getTime();
            final String startTime = endTime.split(" ")[0] + " " + "00:00";
            final long startTimeMillis = dateTimeFormat.parse(startTime).getTime();
            EpgDataLoader.load(channel.getAlias() + "--" + channel.getId() + "--classifyId" + channel.getClassifyId(), endTime,
                    new EpgLoadCallback(this, isInitData, curShowTimeMillis, startTimeMillis, programList));
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the system dimen status_bar_height by name; returns 0 below API 19 or when the
     * resource is missing. Here it is only logged.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Called by every constructor after super(). Sizes are derived before the adapters are built
     * because both adapters take them: ruler items are one hour wide, programmes scale by
     * pixelsPerMinute.
     */
    private void InitView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.history_epg_layout, this);
        timeRulerView = view.findViewById(R.id.time_ruler);
        programView = view.findViewById(R.id.program_view);
        progressBar = view.findViewById(R.id.progress_bar);
        timeTextView = view.findViewById(R.id.timeTextView);
        loadingProgressBar = view.findViewById(R.id.loadingProgressBar);
        // 计算每分钟的像素值 = 屏幕宽度 / 4小时，取一个小时节目的距离，再除以60分钟得到每分钟像素数
        int screenWidth = ScreenUtil.getScreenWidth(mContext);
        AppLogger.getInstance().log("screenWidth=" + screenWidth);
        AppLogger.getInstance().log("getStatusBarHeight=" + getStatusBarHeight(mContext));
        int oneHourPixelsLen = screenWidth / 4;
        pixelsPerMinute = oneHourPixelsLen / 60;
        // Only the programme list gets this left padding of two thirds of the screen width (1280
        // pixels on a 1920 screen); the ruler has none.
        programView.setPadding(screenWidth * 2 / 3, 0, 0, 0);
        timeRulerAdapter = new HourRulerAdapter(oneHourPixelsLen);
        programAdapter = new EpgProgramAdapter(pixelsPerMinute);
        // reverseLayout true puts position 0 at the right edge; the hours are listed newest first,
        // so later hours sit further right.
        timeRulerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, true));
        programLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, true);
        programView.setLayoutManager(programLayoutManager);
        timeRulerView.setAdapter(timeRulerAdapter);
        programView.setAdapter(programAdapter);
        programView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastItem = programLayoutManager.findLastVisibleItemPosition();
                int itemCount = programLayoutManager.getItemCount();
                // Paging starts when the last item is visible and no load is running. loading
                // stays set until EpgLoadDoneTask clears it. The requested day is the one before
                // the oldest day loaded so far.
                if ((lastItem >= itemCount - 1) && !loading) {
                    loading = true;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(oldestDayMillis);
                    calendar.add(Calendar.DATE, -1);
                    oldestDayMillis = calendar.getTimeInMillis();
                    // The page request ends at 23:59 of that earlier day and, with isInitData
                    // false, is appended by EpgLoadDoneTask.
                    String endTime = dateFormat.format(calendar.getTime()) + " " + "23:59";
                    loadEpg(endTime, false);
                }
            }
        });
        // 默认进度就在中间
        progressBar.setProgress(50);
        // Handler() binds to the Looper of the constructing thread, normally the main thread for a
        // view; ClockTask posts here from the Timer thread so scrolling happens on that thread.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 3000:// 自动隐藏菜单
                        EpgBarBackView.this.setVisibility(View.INVISIBLE);
                        break;
                    case 6000:// 自动前进
                        autoAdvanceOneMinute();
                        break;
                    // Queued 2 s after each forward or rewind step and removed by the next step,
                    // so it fires once input stops; the countdown is reset before the listener
                    // hears of it.
                    case 4000:
                        if (autoPlayListener != null) {
                            resetAutoPlayCountdown();
                            autoPlayListener.onSeekSettled();
                        }
                        break;
                }
            }
        };
        // The one-second task starts at once but is paused straight away; ticks count only after
        // pauseAutoPlay resumes it.
        timer = new Timer();
        clockTask = new ClockTask();
        timer.schedule(clockTask, 0, 1000);
        clockTask.pause();
    }

    /**
     * Defers the scroll until the ruler has a nonzero size, since scrolling before layout has
     * nothing to move; the listener removes itself, so each call scrolls once.
     */
    private void scrollHourListToNow() {
        timeRulerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = timeRulerView.getWidth();
                int height = timeRulerView.getHeight();
                if (width > 0 && height > 0) {
                    // 只需执行一次，移除监听
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        timeRulerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        timeRulerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // Half a minute is added here and subtracted for the programme list.
                    scrollOffset = computeHourScrollOffset() + pixelsPerMinute / 2;
                    timeRulerView.scrollBy(scrollOffset, 0);
                }
            }
        });
    }

    /**
     * Last offset applied by either scroll-to-now method; each call overwrites it.
     */
    private int scrollOffset;

    /**
     * Called by EpgLoadDoneTask after the first load only; the programme list is made visible
     * after the scroll, so it never shows unscrolled.
     */
    final void scrollEpgListToNow() {
        programView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = programView.getWidth();
                int height = programView.getHeight();
                if (width > 0 && height > 0) {
                    // 只需执行一次，移除监听
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        programView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        programView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    scrollOffset = computeEpgScrollOffset() - pixelsPerMinute / 2;
                    programView.scrollBy(scrollOffset, 0);
                    programView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Runs on the main thread from message 6000 with the same limits as forwardOneMinute: the
     * shown time must be at least one minute behind now and not past midnight ending the shown
     * day. At exactly midnight it may still step to 00:01, then it stops.
     */
    private void autoAdvanceOneMinute() {
        if (loading) return;
        // 增加一分钟
        // 超过当前时间不能再增加
        if (curShowTimeMillis > System.currentTimeMillis() - 60 * 1000 || curShowTimeMillis > dayEndMillis - 3 * 3600 * 1000) {
            return;
        }
        // 每次都来刷新播放控件
        curShowTimeMillis = curShowTimeMillis + 60 * 1000;
        timeTextView.setText(timeFmt.format(new Date(curShowTimeMillis)));
        timeRulerView.scrollBy(pixelsPerMinute, 0);
        programView.scrollBy(pixelsPerMinute, 0);
    }

    /**
     * Written by ClockTask on the Timer thread and zeroed by resetAutoPlayCountdown and reset;
     * each multiple of 60000 triggers one auto-advance.
     */
    private long autoPlayElapsedMillis;

    /**
     * Timer task whose paused flag lets the view stop and restart counting without rescheduling;
     * cancelTimers ends it for good.
     */
    class ClockTask extends TimerTask {
        private boolean paused = false;

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }

        /**
         * Runs on the Timer thread. Past midnight ending the shown day, with a listener set, it
         * calls onReachEnd on every tick, still on that thread, and skips the advance; otherwise
         * every 60th unpaused tick posts 6000 so the main thread moves one minute.
         */
        @Override
        public void run() {// 每隔1秒调用
            if (!paused) {
                autoPlayElapsedMillis += 1000;// 累计播放时长（毫秒）加1000
                // 超过当天结束时间，通知监听者
                if (curShowTimeMillis > dayEndMillis - 3 * 3600 * 1000 && autoPlayListener != null) {
                    autoPlayListener.onReachEnd();
                    return;
                }
                // 每满1分钟，时间轴自动前进
                if (autoPlayElapsedMillis % (60 * 1000) == 0) {
                    uiHandler.sendEmptyMessage(6000);
                }
            }
        }
    }

    /**
     * Stops tick counting but keeps the accumulated time, unlike reset.
     */
    public void pauseClock() {
        if (clockTask != null) {
            clockTask.pause();
        }
    }

    /**
     * Marking playback paused keeps setVisibility from emptying the lists on hide; the minute
     * count restarts from 0 and a pending settle message is dropped. The 4000 handler calls this
     * before onSeekSettled.
     */
    public void resetAutoPlayCountdown() {
        playbackPaused = true;
        autoPlayElapsedMillis = 0;
        uiHandler.removeMessages(4000);
    }

    /**
     * Sets playbackPaused and drops a pending settle, then resumes ClockTask so ticks count again.
     */
    public void pauseAutoPlay() {
        playbackPaused = true;
        uiHandler.removeMessages(4000);
        if (clockTask != null) {
            clockTask.resume();
        }
    }

    /**
     * Clearing all messages, including a queued auto-advance, before queuing 3000 and 4000
     * restarts both delays on each press: presses at 0 s and 1.5 s give one settle at 3.5 s.
     */
    public void rewindOneMinute() {
        if (loading) return;
        uiHandler.removeCallbacksAndMessages(null);
        // 如果进度条已显示 10 秒钟没有动静，自动隐藏
        uiHandler.sendEmptyMessageDelayed(3000, 10 * 1000);
        uiHandler.sendEmptyMessageDelayed(4000, 2 * 1000);
        // 减少一分钟
        curShowTimeMillis = curShowTimeMillis - 60 * 1000;
        timeTextView.setText(timeFmt.format(new Date(curShowTimeMillis)));
        timeRulerView.scrollBy(-pixelsPerMinute, 0);
        programView.scrollBy(-pixelsPerMinute, 0);
    }

    /**
     * Refuses to step when the shown time is less than a minute behind now or past midnight ending
     * the shown day. Example: now 21:30:20, shown 21:29:30, which is later than 21:29:20, so the
     * step is refused; the auto-hide restarts either way.
     */
    public void forwardOneMinute() {
        if (loading) return;
        // The guard comes after this clear, so a refused step queues again the settle message
        // that earlier presses queued. An accepted step queues a new one.
        boolean settling = uiHandler.hasMessages(4000);
        uiHandler.removeCallbacksAndMessages(null);
        // 如果进度条已显示 10 秒钟没有动静，自动隐藏
        uiHandler.sendEmptyMessageDelayed(3000, 10 * 1000);
        // 增加一分钟
        // 超过当前时间不能再增加
        if (curShowTimeMillis > System.currentTimeMillis() - 60 * 1000 || curShowTimeMillis > dayEndMillis - 3 * 3600 * 1000) {
            if (settling) {
                uiHandler.sendEmptyMessageDelayed(4000, 2 * 1000);
            }
            return;
        }
        uiHandler.sendEmptyMessageDelayed(4000, 2 * 1000);
        curShowTimeMillis += 60 * 1000;
        timeTextView.setText(timeFmt.format(new Date(curShowTimeMillis)));
        timeRulerView.scrollBy(pixelsPerMinute, 0);
        programView.scrollBy(pixelsPerMinute, 0);
    }

    /**
     * Optional; every use checks it for null.
     */
    private AutoPlayListener autoPlayListener;

    /**
     * 播放时长管理的回调监听
     * 当拖动进度条并触发事件后超过2秒钟后触发
     */
    public interface AutoPlayListener {
        /**
         * Called on the Timer thread on each unpaused tick once the shown time is past midnight
         * ending the shown day.
         */
        public void onReachEnd();

        /**
         * Called on the main thread from message 4000, after resetAutoPlayCountdown.
         */
        void onSeekSettled();
    }

    public void setAutoPlayLis(AutoPlayListener autoPlayLis) {
        this.autoPlayListener = autoPlayLis;
    }

    /**
     * Exact negation of the forward guard, so true means the next forward step is accepted unless
     * a load is running.
     */
    public boolean canMoveForward() {
        return curShowTimeMillis <= System.currentTimeMillis() - 60 * 1000 && curShowTimeMillis <= dayEndMillis - 3 * 3600 * 1000;
    }

    /**
     * Package-visible so EpgLoadDoneTask can clear it; set by showChannel and by paging, and while
     * set, steps and page requests are ignored.
     */
    boolean loading;
    /**
     * When false, hiding the view empties both lists; resetAutoPlayCountdown and pauseAutoPlay set
     * it, reset clears it.
     */
    private boolean playbackPaused;

    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    public void showChannel(LiveChannelInfo channel, long startTime) {
        loading = true;
        curShowTimeMillis = startTime;
        oldestDayMillis = startTime;
        timeTextView.setText(timeFmt.format(new Date(startTime)));
        this.channel = channel;
        // Lenient SimpleDateFormat parsing rolls 24:00 into 00:00 of the next day, so dayEndMillis
        // lands at 03:00 after the shown day.
        currentTimeString = dateFormat.format(new Date(startTime)) + " " + "24:00";
        final List<Long> hourTimes = new ArrayList<>();
        try {
            dayEndMillis = dateTimeFormat.parse(currentTimeString).getTime() + 3 * 3600 * 1000;
            // 7 * 24 * 3600 * 1000 is 604,800,000, which fits in an int.
            long dayStartMillis = dayEndMillis - 7 * 24 * 3600 * 1000;
            // 构建整周24小时列表
            // 单独开启子线程构建数据
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long t = dayEndMillis;
                    // Adds hours newest first from dayEndMillis down to dayStartMillis plus 1 h:
                    // 168 entries.
                    while (dayStartMillis < t) {
                        hourTimes.add(t);
                        t -= 60 * 60 * 1000;
                    }
                    // post() runs this on the main thread; loading is cleared here as well as in
                    // EpgLoadDoneTask.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            timeRulerAdapter.setHours(hourTimes);
                            timeRulerView.setVisibility(View.VISIBLE);
                            scrollHourListToNow();
                            loading = false;
                            loadingProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            });
            thread.start();
            // 首次加载Epg数据
            String startDay = dateFormat.format(new Date(startTime));
            // The first load asks for the shown day up to 23:00; EpgLoadDoneTask prepends it and
            // scrolls the list to the shown time.
            loadEpg(startDay + " 23:00", true);
        } catch (Exception e) {
        }
    }

    /**
     * A cancelled java.util.Timer accepts no new tasks, so the clock cannot restart on this view
     * afterwards.
     */
    public void cancelTimers() {
        if (clockTask != null) {
            clockTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    public long getCurShowTimeMillis() {
        return curShowTimeMillis;
    }

    @Override
    public void setVisibility(int visibility) {
        // Also reached from message 3000. Every call drops all pending messages, including a
        // queued auto-advance and settle; showing queues a fresh 10 s auto-hide.
        uiHandler.removeCallbacksAndMessages(null);
        if (visibility == View.VISIBLE) {
            // 如果进度条已显示 10 秒钟没有动静，自动隐藏
            uiHandler.sendEmptyMessageDelayed(3000, 10 * 1000);
        } else if (!playbackPaused) {
            timeRulerView.setVisibility(View.INVISIBLE);
            programView.setVisibility(View.INVISIBLE);
            timeRulerAdapter.clear();
            programAdapter.clear();
        }
        super.setVisibility(visibility);
    }

    /**
     * Pauses the clock, zeroes the count, clears playbackPaused and pending messages, and hides
     * and empties both lists.
     */
    public void reset() {
        if (clockTask != null) {
            clockTask.pause();
        }
        autoPlayElapsedMillis = 0;
        playbackPaused = false;
        uiHandler.removeCallbacksAndMessages(null);
        timeRulerView.setVisibility(View.INVISIBLE);
        programView.setVisibility(View.INVISIBLE);
        timeRulerAdapter.clear();
        programAdapter.clear();
    }
}
