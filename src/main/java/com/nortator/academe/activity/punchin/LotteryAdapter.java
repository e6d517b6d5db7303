/*
 * Drives a fixed two-row list for the lottery screen. Each setter stores its new data and asks for
 * a partial rebind of the row that shows it. Binding row 0 captures the wheel view that
 * startDrawing, stopDrawing and showDrawResult later drive. Every button tap becomes an action
 * string sent to the listener with no payload. A finished draw is reported as lottery_lucky_award
 * with the parsed award.
 */
package com.nortator.academe.activity.punchin;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.kf5.sdk.widget.LotterySpanView;
import com.nortator.academe.R;
import com.nortator.academe.member.homepage.PunchStatus;
import com.nortator.base.adapter.OnAdapterActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The lottery page: row 0 is the wheel with the member's coins and cards and the winners marquee,
 * row 1 the daily tasks. It keeps the assets, the drawing state and the task status, and reports
 * taps and the drawn award to the listener by action name.
 */
public class LotteryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /** Rebinds a row in place, so the spinning wheel keeps its view. */
    private static final Object REBIND = new Object();

    /**
     * Must be set before any tap or finished draw, since both call it without a null check.
     */
    private OnAdapterActionListener<LotteryAward> listener;
    private List<CharSequence> marqueeItems = new ArrayList<>();
    private List<LotterySpanView.Lottery> lotteries = new ArrayList<>();
    private PunchStatus status = new PunchStatus();
    /**
     * The wheel view captured when row 0 is bound; it is null until then, so startDrawing and
     * stopDrawing skip it, while showDrawResult needs it bound.
     */
    private LotterySpanView wheel;
    private int coins, cards;
    /**
     * True from startDrawing until stopDrawing, or until the stop animation started by
     * showDrawResult ends.
     */
    private boolean drawing;

    public void setOnAdapterActionListener(OnAdapterActionListener<LotteryAward> listener) {
        this.listener = listener;
    }

    public void setMarqueeItems(List<CharSequence> items) {
        marqueeItems = items;
        // Passing a payload asks for a partial rebind of row 0, so the existing view holder is
        // rebound rather than replaced.
        notifyItemChanged(0, REBIND);
    }

    public void setLotteries(List<LotterySpanView.Lottery> items) {
        lotteries = items;
        notifyItemChanged(0, REBIND);
    }

    public void setUserAssets(int coins, int cards) {
        this.coins = coins;
        this.cards = cards;
        notifyItemChanged(0, REBIND);
    }

    /** Adds to (or with negative values takes from) the coins and cards shown. */
    public void changeAssets(int coins, int cards) {
        // Example: with 5 coins and 2 cards, changeAssets(-1, 0) shows 4 and 2; the sums are not
        // clamped, so counts can go below zero.
        setUserAssets(this.coins + coins, this.cards + cards);
    }

    public boolean hasEnoughCoins() {
        // Any positive count is enough, so one coin allows a draw and zero or a negative count
        // does not.
        return coins > 0;
    }

    public boolean hasEnoughCards() {
        return cards > 0;
    }

    public boolean isDrawing() {
        return drawing;
    }

    /**
     * The flag is raised even when the wheel is not bound yet; the spin itself only starts if row
     * 0 has already been bound.
     */
    public void startDrawing(float speed) {
        drawing = true;
        if (wheel != null) {
            wheel.start(speed);
        }
    }

    public void stopDrawing() {
        drawing = false;
        if (wheel != null) {
            wheel.stop();
        }
    }

    /** Brings the wheel to rest on the drawn award, then hands the award on. */
    public void showDrawResult(JSONObject data) {
        final LotteryAward award = data.toJavaObject(LotteryAward.class);
        // Stays 0, the first slot, when no slot token matches the award; every entry in lotteries
        // must be a LotteryItem for the cast below.
        int index = 0;
        for (int i = 0; i < lotteries.size(); i++) {
            // The loop does not stop at a match, so with duplicate tokens the last matching slot
            // wins.
            if (((LotteryItem) lotteries.get(i)).getToken().equals(award.getToken())) {
                index = i;
            }
        }
        // The flag is cleared and the award reported only once the wheel has come to rest, through
        // this callback.
        wheel.stopAt(index, new Runnable() {
            @Override
            public void run() {
                drawing = false;
                listener.onAdapterAction("lottery_lucky_award", award);
            }
        });
    }

    public void setTaskStatus(JSONObject json) {
        status = json.toJavaObject(PunchStatus.class);
        notifyItemChanged(1, REBIND);
    }

    /** The reading task. */
    public boolean isReadingTaskDone() {
        // Reads the status parsed by setTaskStatus; any count above zero counts as done.
        return status.today_read_headline > 0;
    }

    public boolean isRecommendTaskDone() {
        return status.today_news_recommend > 0;
    }

    @Override
    public int getItemCount() {
        // Always exactly two rows, the wheel and the task list, whatever data has arrived.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The position doubles as the view type, so 0 inflates the wheel layout and 1 the task
        // layout.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == 0 ? R.layout.adapter_lottery_wheel : R.layout.adapter_lottery_tasks, parent, false);
        // Both layouts share one id list; each holds only some of these buttons, so ids not found
        // in the inflated view are skipped.
        int[] buttons = {R.id.lottery_draw, R.id.lottery_task_punch, R.id.lottery_task_share,
                R.id.lottery_task_reading, R.id.lottery_task_recommend};
        for (int id : buttons) {
            if (view.findViewById(id) != null) {
                view.findViewById(id).setOnClickListener(this);
            }
        }
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract and no extra
        // state is held.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (position == 0) {
            // Each bind of row 0 stores the wheel again, so the drawing methods always drive the
            // view that is currently bound.
            wheel = (LotterySpanView) view.findViewById(R.id.lottery_wheel);
            wheel.setLotteries(lotteries);
            TextView assets = (TextView) view.findViewById(R.id.lottery_assets);
            assets.setText(view.getContext().getString(R.string.lottery_assets, coins, cards));
            SpannableStringBuilder marquee = new SpannableStringBuilder();
            for (CharSequence item : marqueeItems) {
                // Four spaces separate the winners in the scrolling line.
                marquee.append(item).append("    ");
            }
            TextView marqueeView = (TextView) view.findViewById(R.id.lottery_marquee);
            marqueeView.setText(marquee);
            // A TextView with marquee ellipsizing only scrolls while it is selected.
            marqueeView.setSelected(true);
        } else {
            bindTask(view, R.id.lottery_task_punch, status.today_punch_in);
            bindTask(view, R.id.lottery_task_share, status.today_share_punchin_card);
            bindTask(view, R.id.lottery_task_reading, status.today_read_headline);
            bindTask(view, R.id.lottery_task_recommend, status.today_news_recommend);
        }
    }

    private void bindTask(View row, int id, int done) {
        TextView button = (TextView) row.findViewById(id);
        // A count of zero means the task is pending: the button stays tappable and reads go; any
        // other count disables it and marks it done.
        button.setEnabled(done == 0);
        button.setText(done == 0 ? R.string.lottery_task_go : R.string.lottery_task_done);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any id other than the first four maps to punch_recommend, since the recommend button is
        // the only one left.
        String action = id == R.id.lottery_draw ? "lottery_lucky"
                : id == R.id.lottery_task_punch ? "punch_sign_now"
                : id == R.id.lottery_task_share ? "punch_qs_share"
                : id == R.id.lottery_task_reading ? "punch_information" : "punch_recommend";
        // Taps carry no payload; only the finished draw reports data.
        listener.onAdapterAction(action, null);
    }
}
