/*
 * Runs the punch-in overlay inside HomeFragment's punch layer. bindData parses the server JSON
 * into PunchInToday and starts two chains. In one, the sign button fades and the month calendar is
 * built. In the other, the gift slides away, the medal slides in and spins, and the day's result,
 * the week row, tomorrow's reward and the activity card follow in turn. Each step either runs at
 * once and calls the next, or starts an animation whose end listener calls the next. The calendar
 * adapter is created in showCalendar, so calls that use it need that step done first, and reset
 * stops the card shake that otherwise loops.
 */
package com.nortator.academe.activity.home;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.academe.R;
import com.nortator.academe.achievement.PunchCardDialog;
import com.nortator.academe.activity.homepage.PunchAlmanacPage;
import com.nortator.academe.activity.homepage.PunchInCalendarAdapter;
import com.nortator.academe.activity.homepage.PunchKeywordPage;
import com.nortator.academe.activity.homepage.PunchMottoPage;
import com.nortator.academe.member.homepage.PunchCalendarDay;
import com.nortator.academe.activity.launcher.PunchInToday;
import com.nortator.academe.network.ApiConfig;
import com.nortator.academe.widget.AnimationEndListener;
import com.nortator.base.util.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 签到信息浮层，包含每日签到界面和补签界面
 */
public class PunchInPanel implements Animation.AnimationListener {

    // 今日签到数据
    private PunchInToday punchInData;
    /**
     * Supplies the punch layer views, strings, resources and page navigation used by every step.
     */
    private HomeFragment fragment;
    /**
     * Null until showCalendar runs, and replaced each time it does; hasMissedDays, toggleResign,
     * bindPunchIn and updateWeek all dereference it.
     */
    private PunchInCalendarAdapter calendarAdapter;

    // 卡片的抖动动画
    private AnimationSet cardShakeAnimation;
    /**
     * Set by playCardShake; onAnimationEnd restarts the shake on this view.
     */
    private View cardView;

    PunchInPanel(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public String getTotalPunchDays() {
        // Before any data is bound this returns "0"; otherwise it returns the server string as it
        // came.
        return punchInData == null ? "0" : punchInData.total_punchin_days;
    }

    // 分享的打卡卡片：黄历、名言、关键词
    public List<PunchCardDialog.PunchCardItem> getShareCards() {
        // Cards are built fresh on each call in the order almanac, motto, keyword; the motto card
        // gets the total punch day count.
        List<PunchCardDialog.PunchCardItem> cards = new ArrayList<>();
        cards.add(new PunchAlmanacPage(fragment.getString(R.string.app_name)));
        cards.add(new PunchMottoPage(getTotalPunchDays()));
        cards.add(new PunchKeywordPage());
        return cards;
    }

    // 本月今天之前是否有漏签的日子
    boolean hasMissedDays() {
        return calendarAdapter.hasUnpunched();
    }

    // 切换补签状态，返回是否需要提醒
    boolean toggleResign() {
        // In resign mode this leaves the mode and returns false; otherwise it enters the mode and
        // returns the stored preference on whether to remind.
        boolean shouldRemind = false;
        if (calendarAdapter.isResignMode()) {
            calendarAdapter.stopResign();
        } else {
            calendarAdapter.toggleResign(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first tapped day ends resign mode before that day is handed to the
                    // fragment; a view with no day tag just ends the mode.
                    calendarAdapter.stopResign();
                    PunchCalendarDay data = (PunchCalendarDay) view.getTag();
                    if (data != null) {
                        fragment.fillMissedDay(data);
                    }
                }
            });
            shouldRemind = PreferenceHelper.getInstance().shouldRemindResign();
        }
        return shouldRemind;
    }

    // 清除动画和补签状态
    void reset() {
        // Each field is checked because reset may run before bindData or before any card shake has
        // started.
        if (cardView != null) {
            cardView.clearAnimation();
        }
        if (calendarAdapter != null) {
            calendarAdapter.stopResign();
        }
        // With this field null, onAnimationEnd no longer restarts the shake.
        cardShakeAnimation = null;
    }

    // 签到补签
    public void bindPunchIn(PunchInToday data, PunchCalendarDay current) {
        // When the previously bound data had an activity, it replaces the one in the new data, so
        // the card keeps its activity; data must not be null.
        if (this.punchInData != null && this.punchInData.activity != null) {
            data.activity = this.punchInData.activity;
        }
        this.punchInData = data;
        // Needs the calendar adapter from showCalendar; it receives the new monthly punches and
        // the given day's index.
        calendarAdapter.updatePunches(this.punchInData.monthly_punchins,
                current.getDayIndex());
        View layer = fragment.getPunchLayer();
        LinearLayout layout = (LinearLayout) layer.findViewById(R.id.foundation_punch_signed);
        // The third child of the signed layout holds the streak text, filled from
        // keep_punchin_days.
        String streakFormat = fragment.getString(R.string.home_index_star_today_punch);
        ((TextView) layout.getChildAt(2))
                .setText(String.format(streakFormat, this.punchInData.keep_punchin_days));
        // Redraws the week row without animation, which through the same chain also refreshes
        // tomorrow's reward and the card.
        updateWeek(false);
    }

    // 签到记录和今天的签到情况
    public void bindData(JSONObject data, boolean punched) {
        // Replaces any earlier data wholesale, activity included, before either chain reads it.
        punchInData = data.toJavaObject(PunchInToday.class);
        // With punched true both chains animate; with false every step is applied at once.
        playSignAnimation(punched);
        playGiftAnimation(punched);
    }

    // 签到大的按钮播放完动画之后，消失
    private void playSignAnimation(boolean animate) {
        View layer = fragment.getPunchLayer();
        final View signLayout = layer.findViewById(R.id.foundation_punch_sign_layout);
        // Without animation the sign layout is hidden and the calendar built immediately; with it,
        // both wait for the 400 ms fade to 0.3 alpha to end.
        if (!animate) {
            signLayout.setVisibility(View.GONE);
            showCalendar(false);
        } else if (signLayout != null) {
            AlphaAnimation anim = new AlphaAnimation(1, 0.3f);
            anim.setDuration(400);
            anim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    signLayout.setVisibility(View.GONE);
                    showCalendar(true);
                }
            });
            signLayout.startAnimation(anim);
        }
    }

    // 礼品盒消失动画
    private void playGiftAnimation(boolean animate) {
        final View giftView = fragment.getPunchLayer().findViewById(R.id.foundation_punch_gift);
        // Same split as the sign button: hide and go straight to the medal, or animate first; a
        // missing gift view stops this chain here.
        if (giftView != null && !animate) {
            giftView.setVisibility(View.GONE);
            playMedalAnimation(false);
        } else if (giftView != null) {
            // Passing false lets each child keep its own interpolator.
            AnimationSet set = new AnimationSet(false);
            set.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    giftView.setVisibility(View.GONE);
                    playMedalAnimation(true);
                }
            });
            // Slides up by three quarters of the view's top offset in integer math, so a top of
            // 400 gives -300. Slide and fade both wait 100 ms and run 500 ms, so the medal starts
            // about 600 ms in.
            TranslateAnimation slideAnim = new TranslateAnimation(0, 0, 0,
                    -giftView.getTop() * 3 / 4);
            slideAnim.setInterpolator(new AccelerateInterpolator(1.5f));
            slideAnim.setDuration(500);
            slideAnim.setStartOffset(100);
            set.addAnimation(slideAnim);
            AlphaAnimation fadeAnim = new AlphaAnimation(1, 0.3f);
            fadeAnim.setDuration(500);
            fadeAnim.setStartOffset(100);
            set.addAnimation(fadeAnim);
            giftView.startAnimation(set);
        }
    }

    // 显示日历，并设置年份和月份
    private void showCalendar(boolean animate) {
        // Derives today's day, the start of next month and this month's length. On 31 January the
        // day is 31, adding a month clamps to the end of February, and setting day 1 gives 1
        // February 00:00 as nextMonthTime. Stepping back a day gives 31 January, so maxDay is 31.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int current = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        long nextMonthTime = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int maxDay = calendar.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat format = new SimpleDateFormat("MM:dd", Locale.getDefault());
        List<PunchCalendarDay> days = new ArrayList<>();
        // One entry per day of the current month, 1 to maxDay, each also given the next month's
        // start and the month length.
        for (int iterator = 1; iterator <= maxDay; ++iterator) {
            days.add(new PunchCalendarDay(format, nextMonthTime, iterator, maxDay));
        }
        // A new adapter on each call, given today's day of month and filled with the monthly
        // punches, so punchInData must already be set.
        calendarAdapter = new PunchInCalendarAdapter(fragment.getActivity(), days, current);
        calendarAdapter.setData(format, punchInData.monthly_punchins);

        RecyclerView calendarView = (RecyclerView) fragment.getPunchLayer().findViewById(
                R.id.foundation_punch_calendar_recycler);
        // Seven columns, one per weekday.
        calendarView.setLayoutManager(new GridLayoutManager(fragment.getActivity(), 7));
        calendarView.setAdapter(calendarAdapter);
        View calendarLayout = fragment.getPunchLayer()
                .findViewById(R.id.foundation_punch_calendar_layout);
        TextView monthTime = (TextView) calendarLayout.findViewById(R.id.foundation_punch_month);
        // The calendar now sits on this month's last day, so the title shows this month's year and
        // month.
        monthTime.setText(new SimpleDateFormat("yyyy年MM月", Locale.getDefault())
                .format(new Date(calendar.getTimeInMillis())));
        calendarLayout.setVisibility(View.VISIBLE);
        if (animate) {
            // 60 dp in pixels, so density 2 gives 120 px; the layout rises that far while fading
            // in from 0.3 over 400 ms.
            int offset = (int) (fragment.getResources().getDisplayMetrics().density * 60);
            AnimationSet animSet = new AnimationSet(false);
            TranslateAnimation anim = new TranslateAnimation(0, 0, offset, 0);
            anim.setDuration(400);
            anim.setInterpolator(new DecelerateInterpolator(0.5f));
            animSet.addAnimation(anim);
            AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1);
            alphaAnim.setDuration(400);
            animSet.addAnimation(alphaAnim);
            calendarLayout.startAnimation(animSet);
        }
    }

    // 和签到记录同时显示，勋章转圈圈的动画
    private void playMedalAnimation(boolean animate) {
        View layer = fragment.getPunchLayer();
        final View medalView = layer.findViewById(R.id.foundation_punch_metal);
        if (!animate) {
            medalView.setVisibility(View.VISIBLE);
            playSignedAnimation(false);
        } else {
            // 90 dp in pixels; the medal rises and fades in over 400 ms, then the spin starts.
            int offset = (int) (fragment.getResources().getDisplayMetrics().density * 90);
            AnimationSet anim = new AnimationSet(false);
            anim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    playMedalSpin();
                }
            });
            TranslateAnimation slideAnim = new TranslateAnimation(0, 0, offset, 0);
            slideAnim.setInterpolator(new DecelerateInterpolator(1.5f));
            slideAnim.setDuration(400);
            anim.addAnimation(slideAnim);
            AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1);
            alphaAnim.setDuration(400);
            anim.addAnimation(alphaAnim);
            medalView.setVisibility(View.VISIBLE);
            medalView.startAnimation(anim);
        }
    }

    // 显示今天的签到结果
    private void playSignedAnimation(boolean animate) {
        View layer = fragment.getPunchLayer();
        LinearLayout layout = (LinearLayout) layer.findViewById(R.id.foundation_punch_signed);
        // The streak text is set before both branches, so it is current whether or not the layout
        // animates.
        String streakFormat = fragment.getString(R.string.home_index_star_today_punch);
        ((TextView) layout.getChildAt(2))
                .setText(String.format(streakFormat, punchInData.keep_punchin_days));
        if (!animate) {
            layout.setVisibility(View.VISIBLE);
            updateWeek(false);
        } else {
            // Grows from 80 % about the centre; the overshoot tension of 3 carries it past full
            // size before it settles, and the week row follows when it ends.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    updateWeek(true);
                }
            });
            scaleAnimation.setInterpolator(new OvershootInterpolator(3));
            scaleAnimation.setDuration(300);
            layout.setVisibility(View.VISIBLE);
            layout.startAnimation(scaleAnimation);
        }
    }

    // 显示周数据
    private void updateWeek(boolean animate) {
        LinearLayout weekLayout = (LinearLayout) fragment.getPunchLayer()
                .findViewById(R.id.foundation_punch_week);
        LinearLayout weekIcons = (LinearLayout) weekLayout.getChildAt(0);
        LinearLayout weekDays = (LinearLayout) weekLayout.getChildAt(1);
        // Days punched this week; a null list counts as 0.
        int size = punchInData.weekly_punchins != null ? punchInData.weekly_punchins.size() : 0;
        // The first weekly entry's keep_days numbers the seven labels, or 1 when there are no
        // entries; keep_days 5 labels the cells 5 to 11.
        int continueDay = size > 0 ? punchInData.weekly_punchins.get(0).keep_days : 1;
        String text = fragment.getString(R.string.punch_in_continue_day);
        for (int iterator = 0; iterator < 7; ++iterator) {
            ((TextView) weekDays.getChildAt(iterator))
                    .setText(String.format(text, continueDay + iterator));
        }
        // 连续天数超过7天时，前三格显示大周文字
        if (continueDay > 7) {
            // When continueDay is 7 or less, these three labels are left as they were.
            for (int iterator = 0; iterator < 3; ++iterator) {
                ((TextView)((LinearLayout)weekIcons
                        .getChildAt(iterator)).getChildAt(0))
                        .setText(R.string.punch_in_week_large);
            }
        }
        // 本周已签到的显示为黄色，最后一天为红色，第七格为抽奖入口
        int iterator;
        // Cell 6 is a RelativeLayout holding an image and a second child; reaching it activates
        // the image, opens the luck page on tap, shows the second child and ends the loop. With
        // size 3, cells 0 and 1 are yellow and cell 2 red; with size 7, cells 0 to 5 are yellow
        // and the prize cell is active.
        for (iterator = 0; iterator < size; ++iterator) {
            if (iterator != 6) {
                TextView view = (TextView) ((LinearLayout) weekIcons
                        .getChildAt(iterator)).getChildAt(0);
                view.setTextColor(Color.WHITE);
                view.setBackgroundResource(iterator == size - 1 ? R.drawable.punch_circle_red
                        : R.drawable.punch_circle_yellow);
            } else {
                RelativeLayout parentView = (RelativeLayout) weekIcons.getChildAt(6);
                ImageView imageView = (ImageView) parentView.getChildAt(0);
                imageView.setBackgroundResource(R.drawable.punch_circle_red);
                imageView.setImageResource(R.drawable.punch_in_fare_avtive);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String title = fragment
                                .getString(R.string.home_index_direction_luck);
                        fragment.openPage(ApiConfig.tryLuckUrl, title);
                    }
                });
                parentView.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            }
        }
        // 之后将没有签到的本周显示为红色边框的默认背景效果
        for (iterator = size; iterator < 7; ++iterator) {
            if (iterator != 6) {
                TextView view = (TextView) ((LinearLayout) weekIcons
                        .getChildAt(iterator)).getChildAt(0);
                view.setBackgroundResource(R.drawable.punch_circle_border_red);
                view.setTextColor(fragment.getResources()
                        .getColor(R.color.punch_color_red));
            } else {
                RelativeLayout parentView = (RelativeLayout) weekIcons.getChildAt(6);
                ImageView imageView = (ImageView) parentView.getChildAt(0);
                imageView.setBackgroundResource(R.drawable.punch_circle_border_red);
                imageView.setImageResource(R.drawable.punch_in_fare_normal);
                imageView.setOnClickListener(null);
                parentView.getChildAt(1).setVisibility(View.GONE);
                break;
            }
        }
        // 更新日历格子，显示为签到过的状态
        calendarAdapter.markPunched(animate);
        if (!animate) {
            weekLayout.setVisibility(View.VISIBLE);
            updateTomorrow(false);
        } else {
            // 30 dp slide plus a 400 ms fade from 0.3; tomorrow's reward follows when they end.
            int height = (int) (fragment.getResources().getDisplayMetrics().density * 30);
            AnimationSet weekAnimation = new AnimationSet(false);
            weekAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    updateTomorrow(true);
                }
            });
            TranslateAnimation slideAnimation = new TranslateAnimation(0, 0,
                    height, 0);
            slideAnimation.setInterpolator(new DecelerateInterpolator(1));
            slideAnimation.setDuration(400);
            weekAnimation.addAnimation(slideAnimation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1);
            alphaAnimation.setDuration(400);
            weekAnimation.addAnimation(alphaAnimation);
            weekLayout.setVisibility(View.VISIBLE);
            weekLayout.startAnimation(weekAnimation);
        }
    }

    // 显示明日奖励
    private void updateTomorrow(boolean animate) {
        // 连续签到超过2天时明日奖励为20，否则为10
        String creditsCount = "10";
        // A keep_punchin_days of "3" gives 20 and "2" gives 10; a null or non-numeric value leaves
        // 10.
        try {
            int keepCount = Integer.parseInt(punchInData.keep_punchin_days);
            if (keepCount > 2) {
                creditsCount = "20";
            }
        } catch (Exception ignored) { }
        int punchedDays = punchInData.weekly_punchins != null ? punchInData.weekly_punchins.size() : 0;
        TextView textView = (TextView) fragment.getPunchLayer().findViewById(R.id.foundation_punch_tomorrow);
        String punchCredits = fragment.getString(R.string.punch_in_tomorrow_credits);
        // With 0 or 7 days punched this week the reward line is appended; otherwise the remaining
        // days are shown, so 4 punched gives "3".
        if ((punchedDays % 7) == 0) {
            textView.setText(String.format(punchCredits, creditsCount) +
                    fragment.getString(R.string.punch_in_tomorrow_reward));
        } else {
            String remindDays = String.valueOf(7 - (punchedDays % 7));
            String remind = fragment.getString(R.string.punch_in_tomorrow_remain);
            textView.setText(String.format(punchCredits, creditsCount) +
                    String.format(remind, remindDays));
        }
        final ImageView starView = (ImageView) fragment.getPunchLayer().findViewById(R.id.foundation_punch_star);
        starView.setVisibility(View.VISIBLE);
        // Without animation the star shows its final image. With animation the star's drawable
        // plays if it is an AnimationDrawable, and the text fades in after a 1500 ms delay over
        // 400 ms before the card step.
        if (!animate) {
            starView.setImageResource(R.drawable.punch_in_star_last);
            textView.setVisibility(View.VISIBLE);
            updateCard(false);
        } else {
            Drawable starBackground = starView.getDrawable();
            if (starBackground instanceof AnimationDrawable) {
                ((AnimationDrawable) starBackground).start();
            }
            AlphaAnimation textAnimation = new AlphaAnimation(0, 1);
            textAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    updateCard(true);
                }
            });
            textAnimation.setStartOffset(1500);
            textAnimation.setDuration(400);
            textView.setVisibility(View.VISIBLE);
            textView.startAnimation(textAnimation);
        }
    }

    // 卡片显示
    private void updateCard(boolean animate) {
        final View cardLayout = fragment.getPunchLayer().findViewById(R.id.foundation_punch_card);
        ImageView cardImage = (ImageView) fragment.getPunchLayer()
                .findViewById(R.id.foundation_punch_activity);
        final View cardText = fragment.getPunchLayer()
                .findViewById(R.id.foundation_punch_card_tip);
        // An activity with a link shows its image at once, loaded with default options, whatever
        // animate is; no shake starts on this path.
        if (punchInData.activity != null &&
                !TextUtils.isEmpty(punchInData.activity.btn_link)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().build();
            ImageLoader.getInstance().displayImage(punchInData.activity.btn_img_url,
                    cardImage, options);
            cardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads punchInData at tap time, so the link follows any later binding.
                    fragment.openPage(punchInData.activity.btn_link, null);
                }
            });
            cardLayout.setVisibility(View.VISIBLE);
            cardImage.setVisibility(View.VISIBLE);
            cardText.setVisibility(View.GONE);
        } else if (!animate) {
            cardImage.setVisibility(View.GONE);
            cardLayout.setVisibility(View.VISIBLE);
            cardText.setVisibility(View.VISIBLE);
        } else {
            // 20 dp; the card slides up with an overshoot while fading in over 300 ms, then the
            // tip text appears and the shake begins.
            int offset = (int) (fragment.getResources().getDisplayMetrics().density * 20);
            AnimationSet cardAnimation = new AnimationSet(false);
            cardAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    cardText.setVisibility(View.VISIBLE);
                    playCardShake();
                }
            });
            TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, offset, 0);
            slideAnimation.setInterpolator(new OvershootInterpolator(2));
            slideAnimation.setDuration(400);
            slideAnimation.setRepeatCount(2);
            slideAnimation.setRepeatMode(Animation.REVERSE);
            cardAnimation.addAnimation(slideAnimation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(300);
            cardAnimation.addAnimation(alphaAnimation);
            cardImage.setVisibility(View.GONE);
            cardLayout.setVisibility(View.VISIBLE);
            cardLayout.startAnimation(cardAnimation);
        }
    }

    // 勋章快速转圈圈的动画
    private void playMedalSpin() {
        final View medalProgress = fragment.getPunchLayer()
                .findViewById(R.id.foundation_punch_medal_progress);
        // Turns 480 degrees about its centre at a steady rate over 2000 ms, then hides the
        // progress view and shows the day's result.
        RotateAnimation animation = new RotateAnimation(
                0, 480, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                medalProgress.setVisibility(View.GONE);
                playSignedAnimation(true);
            }
        });
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(2000);
        medalProgress.setVisibility(View.VISIBLE);
        medalProgress.startAnimation(animation);
    }

    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The panel listens only to the shake set built in playCardShake, so each finished shake
        // starts the next until reset clears the field.
        if (cardView != null && cardShakeAnimation != null) {
            cardView.clearAnimation();
            cardView.startAnimation(cardShakeAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    // 卡片左右摇摆的抖动效果，结束后重复播放
    private void playCardShake() {
        cardView = fragment.getPunchLayer().findViewById(R.id.foundation_punch_card);
        cardShakeAnimation = new AnimationSet(false);
        cardShakeAnimation.setAnimationListener(this);
        // One cycle lasts 600 ms. It pauses 400 ms, turns 0 to 8 degrees in 50 ms, then 8 to -8 in
        // 100 ms from 450 ms, then -8 back to 0 in 50 ms from 550 ms, each about the centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 8,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new DecelerateInterpolator(1));
        rotateAnimation.setDuration(50);
        rotateAnimation.setStartOffset(400);
        cardShakeAnimation.addAnimation(rotateAnimation);
        rotateAnimation = new RotateAnimation(8, -8,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(100);
        rotateAnimation.setStartOffset(450);
        cardShakeAnimation.addAnimation(rotateAnimation);
        rotateAnimation = new RotateAnimation(-8, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(50);
        rotateAnimation.setStartOffset(550);
        cardShakeAnimation.addAnimation(rotateAnimation);
        cardView.startAnimation(cardShakeAnimation);
    }
}
