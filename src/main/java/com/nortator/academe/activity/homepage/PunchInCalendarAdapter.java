package com.nortator.academe.activity.homepage;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.academe.member.homepage.PunchCalendarDay;
import com.nortator.academe.activity.launcher.PunchInToday;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Punch in monthly calendar adapter.
 */
public class PunchInCalendarAdapter extends RecyclerView.Adapter {

    private List<PunchCalendarDay> days = new ArrayList<>();
    private LayoutInflater inflater;
    // the index of punch temp day.
    private int punchIndex;
    // the index of today.
    private int todayIndex;
    // the format used for parsing punch date.
    private SimpleDateFormat dateFormat;
    // the days that has been punched before today
    private List<PunchInToday.MonthlyPunch> punches = new ArrayList<>();
    // the click listener used for resign event.
    private View.OnClickListener clickListener;

    // whether the punched item should animate on its next bind.
    private boolean animatePending = false;
    // whether today has been signed.
    private boolean signToday = false;
    // whether in resign mode?
    private boolean resignMode = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders always come from createHolder, so the cast holds.
        bindHolder((PunchCalendarViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * today is a 1-based day number: the item at position n - 1 shows day n, which is why
     * refreshes use index - 1. Both punchIndex and todayIndex start from it.
     */
    public PunchInCalendarAdapter(Context context, List<PunchCalendarDay> list, int today) {
        this.inflater = LayoutInflater.from(context);
        this.days.addAll(list);
        this.punchIndex = today;
        this.todayIndex = today;
    }

    /**
     * sets the date format and the monthly punches.
     */
    public void setData(SimpleDateFormat format, List<PunchInToday.MonthlyPunch> punches) {
        this.dateFormat = format;
        // Appends rather than replaces. A null or empty list leaves the current punches as they
        // are.
        if (punches != null && !punches.isEmpty()) {
            this.punches.addAll(punches);
        }
    }

    /**
     * inflater the calendar item layout.
     */
    public PunchCalendarViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_punch_calendar, parent, false);
        return new PunchCalendarViewHolder(v);
    }

    public void bindHolder(PunchCalendarViewHolder holder, int position) {

        PunchCalendarDay day = days.get(position);
        // Days after today only show their number and skip every sign state.
        if (day.getDayIndex() > todayIndex) {
            holder.dayText.setText(String.valueOf(day.getDayIndex()));
            return;
        }

        // The temp punch day is handled before recorded punches, so it follows signToday rather
        // than the punch list. Resign mode sets punchIndex to -1, so no day takes this branch
        // then. A recycled cell may still hold the resign image, so the sign image is set again.
        if (day.getDayIndex() == punchIndex) {
            holder.signImage.setImageResource(R.drawable.punch_in_calendar_sign);
            if (animatePending && signToday) {
                AlphaAnimation alpha = new AlphaAnimation(0.f, 1.f);
                alpha.setDuration(600);
                holder.dayText.setText("");
                holder.signImage.setVisibility(View.VISIBLE);
                holder.signImage.startAnimation(alpha);
                // Cleared once the animation starts, so later rebinds of this item do not fade it
                // in again.
                animatePending = false;
            }
            else {
                if (signToday) {
                    holder.dayText.setText("");
                    holder.signImage.setVisibility(View.VISIBLE);
                }
                holder.signImage.setOnClickListener(null);
                holder.dayText.setText(signToday ? "" : String.valueOf(day.getDayIndex()));
            }
            return;
        }

        // Checked before the past-day branch, so a punched past day shows the sign image alone
        // (no number from a recycled cell) and is never offered for resign.
        if (day.containsPunchOn(dateFormat, punches)) {
            holder.dayText.setText("");
            holder.signImage.setVisibility(View.VISIBLE);
            holder.signImage.setImageResource(R.drawable.punch_in_calendar_sign);
            holder.signImage.setOnClickListener(null);
            holder.signImage.clearAnimation();
            return;
        }

        if (day.getDayIndex() < todayIndex) {
            holder.dayText.setTextColor(Color.parseColor("#DCDCDC"));
            holder.dayText.setText(String.valueOf(day.getDayIndex()));

            if (resignMode) {
                holder.signImage.setVisibility(View.VISIBLE);
                holder.signImage.setImageResource(R.drawable.punch_in_calendar_resign);
                // Pulses between 40% and 20% opacity, 600 ms each way, so one full cycle takes
                // 1200 ms.
                AlphaAnimation alpha = new AlphaAnimation(0.4f, 0.2f);
                alpha.setRepeatCount(Animation.INFINITE);
                alpha.setRepeatMode(Animation.REVERSE);
                alpha.setDuration(600);
                holder.signImage.startAnimation(alpha);
                // The click listener reads the day from this tag.
                holder.signImage.setTag(day);
                holder.signImage.setOnClickListener(clickListener);
                return;
            }
        }

        // Today without a punch, and past days outside resign mode, end here. Any animation,
        // listener or visible image left from a recycled view is dropped.
        holder.signImage.clearAnimation();
        holder.signImage.setOnClickListener(null);
        holder.signImage.setVisibility(View.GONE);
    }


    @Override
    public int getItemCount() {
        return days.size();
    }


    /**
     * Called for toggle resign mode.
     */
    public void toggleResign(View.OnClickListener clickListener) {
        // stop resign
        if (resignMode) {
            resignMode = false;
            notifyDataSetChanged();
            this.clickListener = null;
        }
        else {
            this.clickListener = clickListener;
            resignMode = true;
            // Stays -1 after resign mode ends; only updatePunches sets it again.
            punchIndex = -1;
            notifyDataSetChanged();
        }
    }

    public void stopResign() {
        this.resignMode = false;
        notifyDataSetChanged();
    }

    /**
     * marks today as signed and refreshes today's item.
     *
     * @param animate whether or not show animate.
     */
    public void markPunched(boolean animate) {
        signToday = true;
        // Only the animate path sets the pending flag. Both paths rebind today's item at position
        // todayIndex - 1.
        if (animate) {
            animatePending = true;
            notifyItemChanged(todayIndex - 1);
        }
        else {
            notifyItemChanged(todayIndex - 1);
        }
    }

    /**
     * replaces the punches and refreshes the item of the given index.
     */
    public void updatePunches(List<PunchInToday.MonthlyPunch> punches, int punchIndex) {
        // A null or empty list keeps the previous punches; the new index and the refresh apply
        // either way.
        if (punches != null && punches.size() > 0) {
            this.punches.clear();
            this.punches.addAll(punches);
        }
        this.punchIndex = punchIndex;
        // The item at punchIndex - 1 fades in on its next bind, but only if today is signed.
        animatePending = true;
        notifyItemChanged(punchIndex - 1);
    }

    /**
     * Get whether or not there's invalid days to resign.
     */
    public boolean hasUnpunched() {
        boolean result = false;
        // Scans positions 0 to todayIndex - 2, the days before today that resign mode offers.
        // Returns true at the first day without a punch.
        for (int i = 0; i < todayIndex - 1; i++) {
            if (!days.get(i).containsPunchOn(dateFormat, punches)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isResignMode() {
        return resignMode;
    }

    static class PunchCalendarViewHolder extends RecyclerView.ViewHolder {
        TextView dayText;
        ImageView signImage;

        PunchCalendarViewHolder(View v) {
            super(v);
            dayText = (TextView) v.findViewById(R.id.adapter_punch_day);
            signImage = (ImageView) v.findViewById(R.id.adapter_punch_sign);
        }
    }
}
