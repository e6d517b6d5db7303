/*
 * Runs the home screen inside a drawer layout: a home index panel with a scrolling list and header
 * icons, a web panel with title, progress bar and option row, a check-in panel that slides in from
 * the right, and a bottom radio tab bar. Taps on views, drawer menu items and tab changes arrive
 * through handleClick, onItemClick and onCheckedChanged. These either load a page into the web
 * panel through fetchOssToken or loadUrl, or slide the check-in panel in and out. Panels are
 * swapped with ViewCompat animations: a view tagged Boolean false and animated with this fragment
 * as listener is set GONE in onAnimationEnd. The last status bar color is kept in statusBarColor
 * so it can be restored when the check-in panel closes.
 */
package com.nortator.academe.activity.foundation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.academe.activity.punch.PunchManager;
import com.nortator.academe.activity.routine.AboutAcagridActivity;
import com.nortator.academe.activity.routine.QuestionFeedbackActivity;
import com.nortator.academe.dialog.BottomCheckDenyDialog;
import com.nortator.academe.member.MemberManager;
import com.nortator.academe.member.homepage.PunchDay;
import com.nortator.academe.member.homepage.PunchInfo;
import com.nortator.academe.network.ApiUrls;
import com.nortator.academe.network.DocumentCache;
import com.nortator.academe.widget.BadgeImageView;
import com.nortator.academe.widget.BadgeTextView;
import com.nortator.academe.widget.BadgeView;
import com.nortator.academe.widget.NavigationImageView;
import com.nortator.base.listener.ItemClickListener;
import com.nortator.base.util.DebugLog;
import com.nortator.base.util.PreferenceCache;
import com.nortator.base.util.StatusBarUtil;
import com.nortator.base.fragment.DialogCallback;
import com.nortator.base.website.WebSiteView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页视图
 */
public class FoundationViewFragment extends FoundationMessageFragment
        implements ViewPropertyAnimatorListener,
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        ItemClickListener<FoundationOption> {
    /**
     * 抽屉
     */
    private DrawerLayout drawer;
    /**
     * 主页面板
     */
    private RelativeLayout indexPanel;
    /**
     * 主页
     */
    private View indexView;
    /**
     * 底栏
     */
    private View bottomBar;
    /**
     * 网页
     */
    private RelativeLayout webPanel;
    /**
     * 返回
     */
    private NavigationImageView webReturn;
    /**
     * 模块名
     */
    private TextView webTitle;
    /**
     * 进度
     */
    private ProgressBar webProgress;
    /**
     * 主页页签
     */
    private TextView indexTitle;
    /**
     * 消息
     */
    private BadgeImageView messageIcon;
    /**
     * 导航
     */
    private BadgeImageView navigationIcon;
    /**
     * 打卡
     */
    private PunchManager punchManager;
    /**
     * 打卡面板
     */
    private RelativeLayout punchPanel;
    /**
     * 徽章列表
     */
    private List<BadgeView> badgeViews = new ArrayList<>();
    /**
     * 底栏
     */
    private RadioGroup tabGroup;
    /**
     * Titles of the three tab pages, filled in onCreate; addUploadOption checks membership to
     * decide whether the back arrow is hidden and the tab bar shown.
     */
    private List<String> tabNames = new ArrayList<>();
    /**
     * 网页功能块
     */
    private MessageAdapter messageAdapter = new MessageAdapter();
    /**
     * 动态状态栏颜色
     */
    private Integer statusBarColor;
    /**
     * 导航栏延迟器
     */
    private DelayedFinisher delayedFinisher;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each init step wires one region of the inflated drawer; indexPanel is looked up first
        // because the check-in panel animations move it, and initPunch creates punchManager just
        // before loadPunchData uses it.
        drawer = (DrawerLayout) inflater.inflate(R.layout.fragment_foundation_drawer, container, false);
        indexPanel = (RelativeLayout) drawer.findViewById(R.id.foundation_drawer_index);
        initWebView((WebSiteView) drawer.findViewById(R.id.foundation_web_view));
        initDrawerMenu(drawer);
        initWebPanel(drawer);
        initPunch(drawer);
        initIndex(drawer);
        initTabs(drawer);
        return drawer;
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The accent color is also the initial header tag set in initIndex, so showIndexPanel
        // restores the same color later.
        setStatusBarColor(getResources().getColor(R.color.colorAccent));
    }
    
    /**
     * 针对 {@link View.OnClickListener}
     */
    public void handleClick(View v, int id) {
        // Dispatches on the view id; an id that matches no branch does nothing. closeDrawerIfOpen
        // returns true when it started closing the drawer, so the drawer is opened only when it
        // was closed.
        if (R.id.foundation_index_navigation == id) {
            // 菜单导航
            if (!closeDrawerIfOpen()) {
                drawer.openDrawer(Gravity.START);
            }
        } else if (R.id.foundation_index_message == id) {
            // 通知消息
            String link = getString(R.string.home_header_profile_message);
            // Opens the message page in the web panel; the third argument is only the analytics
            // event label.
            fetchOssToken(ApiUrls.URL_MESSAGE, link, "index_message");
        } else if (R.id.foundation_tab_capture == id) {
            // 拍摄提问
            if (!checkSpeedyCapture()) {
                // The camera opens only when checkSpeedyCapture returns false.
                openCamera();
            }
        } else if (R.id.foundation_punch_return == id) {
            // 打卡返回
            onResultCode(View.GONE);
        } else if (R.id.foundation_punch_card == id) {
            // onReload runs only when the share target app is reported installed; otherwise a
            // toast explains why nothing happened.
            if (UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE)) {
                // 朋友圈分享
                onReload();
            } else {
                // 未安装微信
                showToastRes(R.string.umeng_socialize_install_wx);
            }
        } else if (R.id.foundation_punch_sign_submit == id) {
            // 立即打卡
            ScaleAnimation animation = new ScaleAnimation(1.f, 0.7f, 1.f, 0.7f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            // Pulses the button to 70% around its centre for 240 ms, then REVERSE with one repeat
            // plays it back to full size, 480 ms in all.
            animation.setDuration(240);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(1);
            v.startAnimation(animation);
            // 生成打卡
            PunchDay day = new PunchDay();
            // A freshly built PunchDay is handed to onPunchDay, together with an analytics event.
            day.build();
            onPunchDay(day);
            // 记录
            DebugLog.onEvent(getActivity(), "function_punch");
        } else if (R.id.foundation_punch_resign == id) {
            // No resign slots left gives a toast; otherwise the dialog shows only while the tip is
            // still enabled, and with the tip disabled this branch does nothing.
            if (!punchManager.canResign()) {
                // 补签次数已满
                showToastRes(R.string.punch_in_resign_deny_full);
            } else if (punchManager.shouldShowResignTip()) {
                // 补签提示弹窗
                BottomCheckDenyDialog dialog = new BottomCheckDenyDialog();
                dialog.setTip(getString(R.string.punch_in_resign_never_show));
                dialog.setTitleAndText(getString(R.string.punch_in_resign), getString(R.string.punch_in_resign_tip));
                dialog.setSubmitText(getString(R.string.level_profit_known));
                dialog.setImageRes(R.drawable.dialog_punch_resign);
                dialog.setDismissListener(new DialogCallback() {
                    @Override
                    public void onResult(int code) {
                        // Only result code -8 stores the preference that hides the tip; any other
                        // dismissal leaves the tip to appear again next time.
                        if (-8 == code) {
                            PreferenceCache.getInstance().hideResignTip();
                        }
                    }
                });
                showDialog(dialog);
            }
        } else if (R.id.foundation_web_return == id) {
            // 页面返回
            navigateBack();
        } else if (R.id.foundation_web_title == id) {
            // 标题点击
            shouldDispatch((String) webTitle.getTag());
        } else if (R.id.foundation_profile_setting == id) {
            // 设置页打开链接
            fetchOssToken(ApiUrls.buildUrl(getUrl(), ApiUrls.ApiCoinType.SETTING), getString(R.string.home_header_profile_account), "menu_setting");
        } else if (R.id.foundation_profile_help == id) {
            // 帮助
            fetchOssToken("http://docs.example/paper/guide", getString(R.string.app_name), "menu_help");
        } else if (R.id.foundation_profile_feedback == id) {
            // 反馈
            DebugLog.onEvent(getActivity(), "menu_feedback");
            // The drawer is closed before the activity starts, so it is already shut when the user
            // comes back.
            closeDrawerIfOpen();
            Intent intent = new Intent(getActivity(), QuestionFeedbackActivity.class);
            startActivity(intent);
        }
    }
    
    @Override
    @Instrumented
    public final void onClick(View v) {
        // The analytics agent is notified first; handleClick does the work and is public so
        // callers can dispatch an id without a real click.
        VdsAgent.onClick(this, v);
        handleClick(v, v.getId());
    }
    
    // 启用某个徽章
    public void setBadgeState(String suffix, boolean running) {
        // Every registered badge view gets the suffix and state; within this class only
        // messageIcon is ever added to the list.
        for (BadgeView badgeView : badgeViews) {
            badgeView.updateBadge(suffix, running);
        }
    }
    
    /**
     * 设置状态栏颜色
     *
     * @param colorPrimary 状态栏颜色
     */
    public void setStatusBarColor(int colorPrimary) {
        StatusBarUtil.setColor(getActivity(), colorPrimary, 0);
        // Remembered so hidePunchPanel can restore it, because showPunchPanel changes the status
        // bar without updating this field.
        statusBarColor = colorPrimary;
    }
    
    private void initDrawerMenu(DrawerLayout parent) {
        // 左侧抽屉菜单
        List<FoundationOption> options = new ArrayList<>();
        // The icon resource also serves as the item's identity: onItemClick branches on
        // getIconRes, so each drawable here must be distinct and matched there.
        options.add(new FoundationOption(R.drawable.sidebar_signin, getString(R.string.home_header_profile_sign)));
        options.add(new FoundationOption(R.drawable.sidebar_vip, getString(R.string.home_header_profile_profit)));
        options.add(new FoundationOption(R.drawable.sidebar_mycoin, getString(R.string.home_header_profile_gold)));
        options.add(new FoundationOption(R.drawable.sidebar_share, getString(R.string.home_header_profile_share)));
        options.add(new FoundationOption(R.drawable.sidebar_invite, getString(R.string.home_header_profile_invite)));
        options.add(new FoundationOption(R.drawable.sidebar_rate, getString(R.string.home_header_profile_rate)));
        options.add(new FoundationOption(R.drawable.sidebar_about, getString(R.string.home_header_profile_about)));
        MenuAdapter menuAdapter = new MenuAdapter(options);
        menuAdapter.setListener(this);
        ListView menuListView = (ListView) parent.findViewById(R.id.foundation_profile_menu);
        // The adapter acts both as list adapter and item click listener, forwarding the chosen
        // option to this fragment through setListener.
        menuListView.setOnItemClickListener(menuAdapter);
        menuListView.setAdapter(menuAdapter);
        parent.findViewById(R.id.foundation_profile_feedback).setOnClickListener(this);
        parent.findViewById(R.id.foundation_profile_help).setOnClickListener(this);
        parent.findViewById(R.id.foundation_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 用户
            }
        });
        // 打开 WebView 调试模式
        parent.findViewById(R.id.foundation_profile_logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no click follows it.
                enableWebDebugging();
                return true;
            }
        });
        BadgeTextView badgeTextView = (BadgeTextView) parent.findViewById(R.id.foundation_profile_setting);
        badgeTextView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(View view, FoundationOption foundationOption) {
        int res = foundationOption.getIconRes();
        // Branches on the option's icon resource, mirroring the order built in initDrawerMenu.
        if (R.drawable.sidebar_signin == res) {
            DebugLog.onEvent(getActivity(), "menu_punch");
            closeDrawerIfOpen();
            // Closes the drawer, then slides the check-in panel in.
            onResultCode(View.VISIBLE);
        } else if (R.drawable.sidebar_vip == res) {
            // VIP会员
            String link = getString(R.string.home_header_profile_profit);
            fetchOssToken(ApiUrls.URL_PROFIT, link, "menu_profit");
        } else if (R.drawable.sidebar_mycoin == res) {
            // 金币
            fetchOssToken(ApiUrls.buildUrl(getUrl(), ApiUrls.ApiCoinType.COINS), getString(R.string.home_header_profile_gold), "menu_gold");
        } else if (R.drawable.sidebar_share == res) {
            // 我的分享
            fetchOssToken(ApiUrls.buildUrl(getUrl(), ApiUrls.ApiCoinType.SHARED), getString(R.string.home_header_profile_share), "menu_share");
        } else if (R.drawable.sidebar_invite == res) {
            // 邀请好友
            fetchOssToken(String.format(ApiUrls.URL_INVITE, MemberManager.getInstance().getUser().invite_code), getString(R.string.home_header_profile_friend), "menu_invite");
        } else if (R.drawable.sidebar_rate == res) {
            // 好评鼓励
            if (!openMarket(getActivity())) {
                // openMarket returning false means no store page could be opened.
                showToastRes(R.string.home_header_profile_rate_fail);
            }
        } else if (R.drawable.sidebar_about == res) {
            // 关于我们
            Intent intent = new Intent(getActivity(), AboutAcagridActivity.class);
            startActivity(intent);
        }
    }
    
    public void fetchOssToken(String url, String title, String label) {
        // Order matters: the drawer closes, redirect cleanup clears the cache, title data and
        // option row of the previous page, then the new page loads and the label is logged.
        closeDrawerIfOpen();
        onPageRedirected();
        loadAndOpen(url, title);
        DebugLog.onEvent(getActivity(), label);
    }
    
    public void enableWebDebugging() {
        // 打开调试模式
        if (DebugLog.isRelease()) {
            return;
        }
        // setWebContentsDebuggingEnabled exists only from API 19 (KitKat), so older devices return
        // early.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Static call, so it applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(true);
    }
    
    public boolean closeDrawerIfOpen() {
        // Returns true only when the start drawer was open and closing has begun.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return true;
        }
        return false;
    }
    
    // 底部页签ッ
    private void initTabs(DrawerLayout parent) {
        // 拍摄
        parent.findViewById(R.id.foundation_tab_capture).setOnClickListener(this);
        tabGroup = (RadioGroup) parent.findViewById(R.id.foundation_tab);
        // Tab changes route to onCheckedChanged, which picks the page to load.
        tabGroup.setOnCheckedChangeListener(this);
        bottomBar = parent.findViewById(R.id.foundation_bottom);
    }
    
    @Override
    @Instrumented
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        VdsAgent.onCheckedChanged(this, group, checkedId);
        // The index tab runs redirect cleanup and returns home; each other tab sets its title
        // through addUploadOption, which keeps the tab bar visible since the title is in tabNames,
        // then loads its URL, which hides the check-in panel and shows the web panel.
        if (checkedId == R.id.foundation_tab_index) {
            // 页面重定向
            onPageRedirected();
            switchPage(View.VISIBLE);
        } else if (checkedId == R.id.foundation_tab_manage) {
            // 管理
            DebugLog.onEvent(getActivity(), "tab_manage");
            addUploadOption(getString(R.string.home_tab_manage));
            loadUrl(ApiUrls.buildUrl(getUrl(), ApiUrls.ApiCoinType.MANAGE));
        } else if (checkedId == R.id.foundation_tab_create) {
            // 创作
            DebugLog.onEvent(getActivity(), "tab_create");
            addUploadOption(getString(R.string.home_tab_create));
            loadUrl(ApiUrls.buildUrl(getUrl(), ApiUrls.ApiCoinType.CREATE));
        } else if (checkedId == R.id.foundation_tab_helper) {
            // 助手
            DebugLog.onEvent(getActivity(), "tab_helper");
            addUploadOption(getString(R.string.home_tab_helper));
            loadUrl(ApiUrls.URL_HELPER);
        }
    }
    
    // 打卡ッ
    private void initPunch(DrawerLayout parent) {
        // Wires the check-in panel's buttons, reminder switch and data manager, and parks the
        // panel off screen.
        punchPanel = (RelativeLayout) parent.findViewById(R.id.foundation_punch);
        punchPanel.findViewById(R.id.foundation_punch_return).setOnClickListener(this);
        // 补签
        punchPanel.findViewById(R.id.foundation_punch_resign).setOnClickListener(this);
        // 朋友圈分享
        punchPanel.findViewById(R.id.foundation_punch_card).setOnClickListener(this);
        // 立即打卡
        punchPanel.findViewById(R.id.foundation_punch_sign_submit).setOnClickListener(this);
        SwitchCompat pushSwitch = (SwitchCompat) punchPanel.findViewById(R.id.foundation_punch_push);
        // 获取开关状态
        pushSwitch.setChecked(PreferenceCache.getInstance().getBoolean("academe_punch_push", true));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                showToastRes(isChecked ? R.string.punch_in_remind_push_on : R.string.punch_in_remind_push_off);
                PreferenceCache.getInstance().putBoolean("academe_punch_push", isChecked);
            }
        });
        // An empty listener consumes taps on the panel so they never reach the index panel
        // underneath.
        punchPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 拦截点击
            }
        });
        punchManager = new PunchManager(this);
        // With tag false and this fragment as listener, the 5 ms slide to screen width ends with
        // the panel GONE, so it starts hidden off to the right.
        punchPanel.setTag(false);
        ViewCompat.animate(punchPanel)
                .translationX(getResources().getDisplayMetrics().widthPixels)
                .setListener(this)
                .setDuration(5)
                .start();
        loadPunchData();
    }
    
    /**
     * 打卡数据
     *
     * @param info 打卡数据
     */
    public void onPunchInfo(PunchInfo info) {
    
    }
    
    /**
     * 打卡日期详细
     *
     * @param day 打卡日期详细
     */
    public void onPunchDay(PunchDay day) {
    
    }
    
    /**
     * 切换打卡面板
     *
     * @param resultCode View.VISIBLE - 打开打卡面板
     */
    @Override
    public void onResultCode(int resultCode) {
        // Acts only when the requested visibility differs from the current one; any code other
        // than VISIBLE, INVISIBLE included, hides the panel.
        if (punchPanel.getVisibility() != resultCode) {
            if (resultCode == View.VISIBLE) {
                showPunchPanel();
            } else {
                hidePunchPanel();
            }
        }
    }
    
    /**
     * 加载打卡数据
     */
    public void loadPunchData() {
        // 加载缓存
        String json = PreferenceCache.getInstance().getString("punch_in_data", "punch_in_today");
        if (!TextUtils.isEmpty(json)) {
            punchManager.loadData(json, false);
        } else {
            punchManager.requestData();
        }
    }
    
    public void showPunchPanel() {
        // Data is reloaded each time the panel opens.
        loadPunchData();
        punchPanel.setVisibility(View.VISIBLE);
        // No listener here, so the panel keeps VISIBLE after sliding to 0.
        ViewCompat.animate(punchPanel)
                .translationX(0.f)
                .setListener(null)
                .setDuration(240)
                .start();
        // Tag false makes the index panel GONE once it has slid out to the left; with a width of
        // 1080 px it ends at -1080.
        indexPanel.setTag(false);
        ViewCompat.animate(indexPanel)
                .translationX(-indexPanel.getWidth())
                .setListener(this)
                .setDuration(240)
                .start();
        // Set directly rather than through setStatusBarColor, so statusBarColor keeps the color to
        // restore on hide.
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.punch_color_primary), 0);
        View arrow = punchPanel.findViewById(R.id.foundation_punch_sign_arrow);
        if (arrow != null) {
            // Bounces the arrow 15 dp down and back; at density 3.0 that is 45 px, 300 ms each
            // way, repeating until the animation is cleared.
            int distance = (int) (15 * getResources().getDisplayMetrics().density);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, distance);
            translateAnimation.setRepeatCount(Animation.INFINITE);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.setDuration(300);
            arrow.startAnimation(translateAnimation);
        }
    }
    
    public boolean hidePunchPanel() {
        // Returns false when the panel is already GONE; otherwise it slides out to its own width
        // and ends GONE, while the index panel is made visible and slides back to 0.
        if (punchPanel.getVisibility() != View.GONE) {
            punchPanel.setTag(false);
            ViewCompat.animate(punchPanel)
                    .translationX(punchPanel.getWidth())
                    .setListener(this)
                    .setDuration(240)
                    .start();
            indexPanel.setVisibility(View.VISIBLE);
            ViewCompat.animate(indexPanel)
                    .translationX(0.f)
                    .setListener(null)
                    .setDuration(240)
                    .start();
            // Null only before any setStatusBarColor call; onViewCreated sets it, so after that a
            // color is always restored.
            if (null != statusBarColor) {
                StatusBarUtil.setColor(getActivity(), statusBarColor, 0);
            }
            // Notifies the manager after the hide animations have been started.
            punchManager.onPanelHidden();
            return true;
        }
        return false;
    }
    
    public PunchManager getPunchManager() {
        return punchManager;
    }
    
    public RelativeLayout getPunchPanel() {
        return punchPanel;
    }
    
    // 主页ッ
    private void initIndex(DrawerLayout parent) {
        indexView = parent.findViewById(R.id.foundation_index);
        indexTitle = (TextView) parent.findViewById(R.id.foundation_index_title);
        // The title tag holds the current header color as an int; the scroll listener updates it
        // and showIndexPanel reads it back.
        indexTitle.setTag(getResources().getColor(R.color.colorAccent));
        messageIcon = (BadgeImageView) parent.findViewById(R.id.foundation_index_message);
        messageIcon.setSuffix("message");
        badgeViews.add(messageIcon);
        messageIcon.setOnClickListener(this);
        navigationIcon = (BadgeImageView) parent.findViewById(R.id.foundation_index_navigation);
        // 菜单
        navigationIcon.setOnClickListener(this);
        // 主页滚动
        RecyclerView content = (RecyclerView) indexView.findViewById(R.id.foundation_index_page);
        content.setLayoutManager(new LinearLayoutManager(getActivity()));
        content.setAdapter(createIndexAdapter());
        // On scroll the header switches color and icon set together; going through
        // setStatusBarColor keeps statusBarColor in step.
        content.addOnScrollListener(new ScrollListener(indexTitle) {
            @Override
            void onColorChanged(int colorRes, int message, int navigation) {
                int color = getResources().getColor(colorRes);
                indexTitle.setTag(color);
                messageIcon.setImageResource(message);
                navigationIcon.setImageResource(navigation);
                setStatusBarColor(color);
            }
        });
    }
    
    /**
     * 打开指定页面
     *
     * @param resultCode View.VISIBLE - 主页
     */
    public void switchPage(int resultCode) {
        // Does nothing when indexView already has the requested visibility.
        if (indexView.getVisibility() != resultCode) {
            if (resultCode == View.VISIBLE) {
                // Returning home shows the tab bar and clears web history, so back presses in a
                // later page cannot reach earlier pages.
                addComputerOption(View.VISIBLE);
                // 清空历史
                getWebView().clearHistory();
                showIndexPanel();
            } else {
                showWebPanel();
            }
        }
    }
    
    @Override
    public void addComputerOption(int resultCode) {
        super.addComputerOption(resultCode);
        // The bottom bar and tab group are toggled together, and only when the tab group's
        // visibility actually changes.
        if (tabGroup.getVisibility() != resultCode) {
            bottomBar.setVisibility(resultCode);
            tabGroup.setVisibility(resultCode);
        }
    }
    
    // 打开ッ
    public void showWebPanel() {
        // The index slides left by its own width while fading, tagged false so it ends GONE; the
        // web panel is made visible and slides in to 0 fully opaque.
        setStatusBarColor(getResources().getColor(R.color.status_bar_background));
        indexView.setTag(false);
        int w = -indexView.getWidth();
        ViewCompat.animate(indexView)
                .translationX(w)
                .alpha(.0f)
                .setDuration(240)
                .setListener(this)
                .start();
        webPanel.setVisibility(View.VISIBLE);
        ViewCompat.animate(webPanel)
                .translationX(0.f)
                .alpha(1.f)
                .setDuration(240)
                .setListener(null).start();
    }
    
    public void showIndexPanel() {
        ((RadioButton) tabGroup.getChildAt(0)).setChecked(true);
        // Restores the header color last set by scrolling; the tag is null only if initIndex has
        // not run.
        Integer color = (Integer) indexTitle.getTag();
        if (null != color) {
            setStatusBarColor(color);
        }
        indexView.setVisibility(View.VISIBLE);
        ViewCompat.animate(indexView)
                .translationX(0)
                .alpha(1.f)
                .setDuration(240)
                .setListener(null)
                .start();
        // Tag false makes the web panel GONE after it slides right by its width and fades out.
        webPanel.setTag(false);
        ViewCompat.animate(webPanel)
                .translationX(webPanel.getWidth())
                .alpha(.0f)
                .setDuration(240)
                .setListener(this).start();
    }
    
    public boolean handleBackPressed() {
        // 主页页签
        if (tabGroup.getVisibility() == View.VISIBLE) {
            switchPage(View.VISIBLE);
            return true;
        }
        // 标题匹配
        String content = (String) webReturn.getTag();
        // When the current title equals the title recorded by loadAndOpen, the page was opened
        // from home, so back returns home and the record is cleared.
        if (null != content && content.equals(webTitle.getText())) {
            switchPage(View.VISIBLE);
            webReturn.setContentDescription(null);
            webReturn.setTag(null);
            return true;
        }
        // WebView 后退
        if (!getWebView().canGoBack()) {
            switchPage(View.VISIBLE);
            webReturn.setContentDescription(null);
            webReturn.setTag(null);
            return true;
        }
        return false;
    }
    
    public boolean isIndexVisible() {
        return indexView.getVisibility() == View.VISIBLE;
    }
    
    @Override
    public void onAnimationStart(View view) {
    }
    
    @Override
    public void onAnimationEnd(View view) {
        // Only views given a Boolean tag before animating change visibility; the tag is cleared so
        // later animations of the same view leave it alone.
        Boolean show = (Boolean) view.getTag();
        if (show != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
            view.setTag(null);
        }
    }
    
    @Override
    public void onAnimationCancel(View view) {
    }
    
    /**
     * 首页
     *
     * @return 主页
     */
    public RecyclerView.Adapter createIndexAdapter() {
        return null;
    }
    
    // 网页ッ
    private void initWebPanel(DrawerLayout parent) {
        // 返回
        webReturn = (NavigationImageView) parent.findViewById(R.id.foundation_web_return);
        webReturn.setOnClickListener(this);
        // 标题
        webTitle = (TextView) parent.findViewById(R.id.foundation_web_title);
        webTitle.setOnClickListener(this);
        // 进度
        webProgress = (ProgressBar) parent.findViewById(R.id.foundation_web_progress);
        webPanel = (RelativeLayout) parent.findViewById(R.id.foundation_web);
        // 功能块
        RecyclerView options = (RecyclerView) parent.findViewById(R.id.foundation_web_option);
        options.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        options.setAdapter(messageAdapter);
        // Duration 0 places the web panel off screen right and transparent at once; with no
        // listener its visibility stays as inflated.
        ViewCompat.animate(webPanel)
                .translationX(getResources().getDisplayMetrics().widthPixels)
                .alpha(0.f)
                .setDuration(0)
                .setListener(null)
                .start();
    }
    
    @Override
    public TextView getAchievementView() {
        return webTitle;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so tabNames is filled before any tab change calls
        // addUploadOption.
        messageAdapter.setListener(this);
        tabNames.add(getString(R.string.home_tab_manage));
        tabNames.add(getString(R.string.home_tab_create));
        tabNames.add(getString(R.string.home_tab_helper));
    }
    
    // 导航进度ッ
    @Override
    public void onProgressChanged2(int progress) {
        // 隐藏进度
        if (ApiUrls.isExternalUrl(getUrl())) {
            webProgress.setVisibility(View.GONE);
            return;
        }
        // 进度未变
        Integer tag = (Integer) webProgress.getTag();
        // A repeated progress value is ignored; the tag caches the last value shown.
        if (tag != null && tag == progress) {
            return;
        }
        webProgress.setTag(progress);
        // 导航进度
        if (progress < 100) {
            webProgress.setVisibility(View.VISIBLE);
            webProgress.setProgress(progress);
        } else {
            // 清空历史
            if (getOriginalUrl().equals(webReturn.getContentDescription())) {
                getWebView().clearHistory();
            }
            webProgress.setVisibility(View.GONE);
            if (!ApiUrls.isExternalUrl(getUrl())) {
                // Calls window.initNative with the bridge config; the && guard makes the script do
                // nothing when the page defines no such function.
                runJavascript(buildJsCall("window.initNative && window.initNative", getJsBridge().getConfig()));
            }
        }
    }
    
    @Override
    public void loadUrl(String url) {
        // Loading any URL hides the check-in panel, switches to the web panel, then loads.
        if (punchPanel.getVisibility() == View.VISIBLE) {
            // 默认隐藏打卡面板
            onResultCode(View.GONE);
        }
        switchPage(View.GONE);
        super.loadUrl(url);
    }
    
    @Override
    public void loadAndOpen(String url, String title) {
        // 记录网页标题
        if (indexView.getVisibility() == View.VISIBLE && title != null) {
            webReturn.setContentDescription(url);
            webReturn.setTag(title);
        }
        super.loadAndOpen(url, title);
    }
    
    @Override
    public void addOption(FoundationOption option) {
        // New options go to the front of the row, while onOptionAdded uses putOption instead.
        this.messageAdapter.insertOption(option, 0);
    }
    
    @Override
    public void onOptionAdded(FoundationOption option) {
        this.messageAdapter.putOption(option);
    }
    
    /**
     * 分发标题携带的数据
     *
     * @param title JSON 数据
     */
    public void shouldDispatch(String title) {
        if (title != null) {
            // The title tag holds JSON; its message field names the event and the whole object
            // goes with it, and a malformed string makes parseObject throw.
            JSONObject parameter = JSON.parseObject(title);
            onDataEvent(parameter.getString("message"), parameter);
        }
    }
    
    @Override
    public void addUploadOption(String title) {
        super.addUploadOption(title);
        webTitle.setText(title);
        // A title in tabNames hides the return arrow and shows the tab bar; any other title shows
        // the arrow and hides the tab bar.
        webReturn.setVisibility(tabNames.contains(title) ? View.GONE : View.VISIBLE);
        addComputerOption(tabNames.contains(title) ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void onPageRedirected() {
        // Resets page-specific state before a new page: document cache, title drawables and JSON
        // tag, and the option row.
        DocumentCache.getInstance().clear();
        if (webTitle.getTag() != null) {
            webTitle.setCompoundDrawables(null, null, null, null);
            webTitle.setTag(null);
        }
        // The white return icon marks the dark style set by onThemeDark; a light style restore is
        // scheduled 100 ms later only if a finisher exists.
        if (webReturn.getNavigation() == R.drawable.navigation_return_white) {
            if (delayedFinisher != null) {
                // Armed here; onThemeDark disarms it and removes pending callbacks, so a dark page
                // that follows cancels the restore.
                delayedFinisher.setArmed(true);
                webPanel.postDelayed(delayedFinisher, 100);
            }
        }
        messageAdapter.clearOptions();
    }
    
    @Override
    public void onDelayedReady() {
        // Restores the light bar: divider shown, white background, system UI flags cleared, black
        // return icon, fullscreen left and status bar color reset.
        webPanel.findViewById(R.id.foundation_web_divider).setVisibility(View.VISIBLE);
        webPanel.findViewById(R.id.foundation_web_bar).setBackgroundColor(Color.WHITE);
        webPanel.setSystemUiVisibility(0);
        webReturn.setNavigation(R.drawable.navigation_return_black);
        webTitle.setTextColor(getResources().getColor(R.color.navigation_bar_title));
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setStatusBarColor(getResources().getColor(R.color.status_bar_background));
    }
    
    @Override
    public void onThemeDark() {
        // The finisher is created lazily, and any pending light style restore is cancelled before
        // applying the dark style.
        if (delayedFinisher == null) {
            delayedFinisher = new DelayedFinisher(this);
        }
        webPanel.removeCallbacks(delayedFinisher);
        delayedFinisher.setArmed(false);
        // The dark style is applied only when not already active, so repeated calls skip the view
        // and window changes.
        if (webReturn.getNavigation() != R.drawable.navigation_return_white) {
            int color = getResources().getColor(R.color.base_gray_4d);
            webPanel.findViewById(R.id.foundation_web_divider).setVisibility(View.GONE);
            webPanel.findViewById(R.id.foundation_web_bar).setBackgroundColor(color);
            webReturn.setNavigation(R.drawable.navigation_return_white);
            webTitle.setTextColor(Color.WHITE);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
