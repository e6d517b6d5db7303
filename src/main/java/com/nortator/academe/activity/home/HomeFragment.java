/*
 * Hosts the home screen inside a drawer layout that holds three layers: an index list with a
 * fading header, a web layer with its own title bar, option row and progress bar, and a punch-in
 * overlay. Every clickable view registers the fragment, so clicks reach onClick, which passes them
 * to handleClick, a chain of branches keyed on view id. Switches between layers run ViewCompat
 * slide animations with the fragment as listener; a view whose tag is set to false before its
 * animation is made GONE in onAnimationEnd. Bottom tabs and drawer entries load web routes, hiding
 * the index and punch layers first. onCreate fills the tab titles before onCreateView binds the
 * views that every later handler uses.
 */
package com.nortator.academe.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.statusbar.tint.StatusBarTinter;
import com.nortator.academe.R;
import com.nortator.academe.dialog.BottomCheckDenyDialog;
import com.nortator.academe.activity.launcher.QuestionFeedbackActivity;
import com.nortator.academe.member.MemberManager;
import com.nortator.academe.member.homepage.PunchCalendarDay;
import com.nortator.academe.activity.launcher.PunchDay;
import com.nortator.academe.network.ApiConfig;
import com.nortator.academe.network.BitmapCache;
import com.nortator.academe.widget.BadgeImageView;
import com.nortator.academe.widget.BadgeTarget;
import com.nortator.academe.widget.BadgeTextView;
import com.nortator.academe.widget.BadgeView;
import com.nortator.academe.widget.NavigationImageView;
import com.nortator.base.fragment.ResultCallback;
import com.nortator.base.util.LogUtils;
import com.nortator.base.util.PreferenceHelper;
import com.nortator.base.website.WebSiteView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 学院主界面
 *
 */
public class HomeFragment extends WebPageFragment implements ViewPropertyAnimatorListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * 所有徽章标签
     */
    private List<BadgeTarget> badgeViews = new ArrayList<>();

    /**
     * 标签页标题
     */
    private List<String> tabTitles = new ArrayList<>();

    /**
     * Web浏览器列表项
     */
    private OptionAdapter optionAdapter = new OptionAdapter();

    /**
     * 状态栏的颜色
     */
    private Integer statusBarColor;

    /**
     * 主界面抽屉布局
     */
    private DrawerLayout drawerLayout;

    /**
     * 主界面浏览层和主导航块
     */
    private RelativeLayout indexLayer;
    /**
     * indexPage slides away when the web layer opens, while the enclosing indexLayer slides away
     * when the punch layer opens.
     */
    private View indexPage;

    /**
     * 主界面标题栏
     */
    private TextView indexTitle;
    /**
     * The message and navigation icons get new images from the index list's scroll listener as the
     * header fades.
     */
    private ImageView messageIcon;
    /**
     * The only badge target registered in badgeViews, so it is the only view updateBadges can
     * change.
     */
    private BadgeImageView navigationIcon;

    /**
     * 主界面下导航栏
     */
    private RadioGroup tabGroup;
    /**
     * Shown and hidden together with tabGroup in setBottomBarVisibility.
     */
    private View bottomBar;

    /**
     * 页面浏览层布局
     */
    private RelativeLayout webLayer;
    /**
     * Its tag holds optional JSON text for the title action, and its text is compared against the
     * return icon's tag in goBackFromWeb.
     */
    private TextView webTitle;
    /**
     * Its tag holds the title a page was opened with from the index, and its current navigation
     * drawable tells whether the dark bar is active.
     */
    private NavigationImageView webReturnIcon;
    /**
     * Its tag holds the last progress value handled, so repeated reports are skipped.
     */
    private ProgressBar webProgress;

    /**
     * 打卡层布局和打卡数据管理器
     */
    private RelativeLayout punchLayer;
    /**
     * Created in bindPunchLayer, so it is null until onCreateView has run.
     */
    private PunchInPanel punchManager;

    /**
     * 恢复Web导航栏的任务
     */
    private WebBarRestoreTask webBarTask;

    /**
     * 消息通知数量统计
     */
    private BadgeView notifyBadge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle args) {
        // Not attached to the container, because the inflated drawer is returned as the fragment's
        // root view.
        drawerLayout = (DrawerLayout) inflater.inflate(R.layout.fragment_foundation_drawer, group, false);

        indexLayer = (RelativeLayout) drawerLayout.findViewById(R.id.foundation_drawer_index);
        // The web view is handed to the inherited binding before the layers that drive it are
        // wired up.
        bindWebView((WebSiteView) drawerLayout.findViewById(R.id.foundation_web_view));

        // 绑定控件
        bindProfileMenu(drawerLayout);
        // Each bind step stores fields that click, tab and scroll handlers use later without null
        // checks, so all of them must run here before any callback can fire.
        bindWebViews(drawerLayout);
        bindPunchLayer(drawerLayout);
        bindIndexPage(drawerLayout);
        bindTabs(drawerLayout);
        return drawerLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Going through setStatusBarColor records the accent color, giving hidePunchLayer a color
        // to restore.
        super.onViewCreated(view, savedInstanceState);

        // 设置默认状态栏背景色
        setStatusBarColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Public and keyed on an explicit id, so other code can trigger the same action as a click
     * without a real view event.
     */
    public void handleClick(View v, int id) {
        // 主界面头部按钮
        if (R.id.foundation_index_navigation == id) {
            // Acts as a toggle: a tap closes an open drawer and otherwise opens it.
            if (!closeDrawerIfOpen()) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        } else if (R.id.foundation_index_message == id) {
            String title = getString(R.string.home_header_profile_message);
            openMenuPage(ApiConfig.notificationNavUrl, title, "index_message");
        } else if (R.id.foundation_tab_capture == id) {
            // The capture screen opens only when checkSpeedyCapture returns false.
            if (!checkSpeedyCapture()) {
                openCapture();
            }
        }

        // 快速打卡界面
        else if (R.id.foundation_punch_return == id) {
            setPunchLayerVisibility(View.GONE);
        } else if (R.id.foundation_punch_card == id) {
            // Sharing the punch card targets WeChat Moments, so it stops with a toast when the
            // Umeng API reports that app is not installed.
            boolean exists = UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE);
            if (!exists) {
                showToast(R.string.umeng_socialize_install_wx);
                return;
            }
            sharePunchCard();
        } else if (R.id.foundation_punch_sign_submit == id) {
            // Shrinks the button to 70 percent around its center over 240 ms, then one reverse
            // repeat brings it back, a 480 ms pulse.
            ScaleAnimation animation = new ScaleAnimation(1, 0.7f, 1, 0.7f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(240);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(1);
            v.startAnimation(animation);

            // A fresh PunchDay is built and submitted right away, and the event is tracked as
            // function_punch.
            PunchDay day = new PunchDay();
            day.build();
            onPunchDaySubmitted(day);
            LogUtils.trackEvent(getActivity(), "function_punch");
        } else if (R.id.foundation_punch_resign == id) {
            // Re-signing needs a missed day this month; the tip dialog follows only when switching
            // resign mode on asks for the reminder.
            if (!punchManager.hasMissedDays()) {
                showToast(R.string.punch_in_resign_deny_full);
                return;
            }
            if (!punchManager.toggleResign()) {
                return;
            }

            BottomCheckDenyDialog dialog = new BottomCheckDenyDialog();
            dialog.setTip(getString(R.string.punch_in_resign_never_show));
            dialog.setTitleAndText(getString(R.string.punch_in_resign), getString(R.string.punch_in_resign_tip));
            dialog.setSubmitText(getString(R.string.level_profit_known));
            dialog.setImageRes(R.drawable.dialog_punch_resign);
            dialog.setDismissListener(new ResultCallback() {
                @Override
                public void onResult(int resultCode) {
                    // Only result code -8 stores the dismissal through dismissResignRemind; any
                    // other code leaves the reminder on for the next time.
                    if (-8 == resultCode) {
                        PreferenceHelper.getInstance().dismissResignRemind();
                    }
                }
            });
            showDialog(dialog);
        }

        // 页面浏览状态栏
        else if (R.id.foundation_web_return == id) {
            goBack();
        } else if (R.id.foundation_web_title == id) {
            // The title's tag holds the JSON text that clearPageBar clears and dispatchTitleAction
            // parses; it is null when the title carries no data.
            String info = (String) webTitle.getTag();
            dispatchTitleAction(info);
        }

        // 侧边栏按钮
        else if (R.id.foundation_profile_punch == id) {
            LogUtils.trackEvent(getActivity(), "menu_punch");
            closeDrawerIfOpen();
            setPunchLayerVisibility(View.VISIBLE);
        } else if (R.id.foundation_profile_message == id) {
            String title = getString(R.string.home_header_profile_message);
            openMenuPage(ApiConfig.notificationNavUrl, title, "menu_message");
        } else if (R.id.foundation_profile_profit == id) {
            String title = getString(R.string.home_header_profile_profit);
            openMenuPage(ApiConfig.memberCenterUrl, title, "menu_profit");
        } else if (R.id.foundation_profile_coins == id) {
            // The coins, shared and setting entries build their URL from the current web URL plus
            // a route constant, not from a fixed address.
            String url = ApiConfig.buildRoute(getCurrentUrl(), ApiConfig.WebRoute.COINS);
            String title = getString(R.string.home_header_profile_gold);
            openMenuPage(url, title, "menu_gold");
        } else if (R.id.foundation_profile_shared == id) {
            String url = ApiConfig.buildRoute(getCurrentUrl(), ApiConfig.WebRoute.SHARED);
            String title = getString(R.string.home_header_profile_share);
            openMenuPage(url, title, "menu_share");
        } else if (R.id.foundation_profile_invite == id) {
            // Fills the current member's invite code into the inviteCodeUrl format string.
            String url = String.format(ApiConfig.inviteCodeUrl, MemberManager.getInstance().getMember().invite_code);
            String title = getString(R.string.home_header_profile_friend);
            openMenuPage(url, title, "menu_invite");
        } else if (R.id.foundation_profile_setting == id) {
            String url = ApiConfig.buildRoute(getCurrentUrl(), ApiConfig.WebRoute.SETTING);
            String title = getString(R.string.home_header_profile_account);
            openMenuPage(url, title, "menu_setting");
        } else if (R.id.foundation_profile_help == id) {
            // The help page uses the app name as its title.
            String title = getString(R.string.app_name);
            openMenuPage("http://help.example/paper/guide", title, "menu_help");
        } else if (R.id.foundation_profile_feedback == id) {
            LogUtils.trackEvent(getActivity(), "menu_feedback");
            closeDrawerIfOpen();
            // Feedback is the one drawer entry that opens a separate activity instead of the web
            // layer, after closing the drawer.
            startActivity(new Intent(getActivity(), QuestionFeedbackActivity.class));
        }
    }

    @Override
    public final void onClick(View v) {
        // Final, so subclasses change click behavior by overriding handleClick rather than this
        // method.
        handleClick(v, v.getId());
    }

    /**
     * 设置状态栏颜色并记录下来
     */
    public void setStatusBarColor(int color) {
        // The color is stored after tinting; showPunchLayer tints the bar directly without calling
        // this, so the stored value still holds the color to restore when the overlay hides.
        StatusBarTinter.setColor(getActivity(), color, 0);
        statusBarColor = color;
    }

    /**
     * 更新指定徽章的标记
     *
     * @param hide         徽章标记
     * @param badgeIds     徽章的资源ID
     */
    public void updateBadges(boolean hide, List<Integer> badgeIds) {
        // Sets the hide flag on every registered badge whose view id is in badgeIds; for example
        // hide true with the navigation icon's id marks only that icon, and an empty list changes
        // nothing.
        for (BadgeTarget badge : badgeViews) {
            if (badgeIds.contains(badge.getBadgeViewId())) {
                badge.setBadgeTag(hide);
            }
        }
    }

    /**
     * 绑定主界面抽屉的点击事件
     */
    private void bindProfileMenu(DrawerLayout view) {
        // Drawer entries share the fragment as listener; the setting entry is bound further down
        // because it is cast to a BadgeTextView.
        view.findViewById(R.id.foundation_profile_punch).setOnClickListener(this);
        view.findViewById(R.id.foundation_profile_message).setOnClickListener(this);
        view.findViewById(R.id.foundation_profile_profit).setOnClickListener(this);
        view.findViewById(R.id.foundation_profile_coins).setOnClickListener(this);
        view.findViewById(R.id.foundation_profile_shared).setOnClickListener(this);
        view.findViewById(R.id.foundation_profile_invite).setOnClickListener(this);
        view.findViewById(R.id.foundation_profile_feedback).setOnClickListener(this);
        view.findViewById(R.id.foundation_profile_help).setOnClickListener(this);

        // 隔开Drawer与下方空区的点击事件
        view.findViewById(R.id.foundation_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 长按开启WebView调试
        view.findViewById(R.id.foundation_profile_logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true to consume the long press so no normal click follows.
                openDebugOptions();
                return true;
            }
        });

        // 设置
        BadgeTextView setting = (BadgeTextView) view.findViewById(R.id.foundation_profile_setting);
        setting.setOnClickListener(this);

        notifyBadge = (BadgeView) view.findViewById(R.id.foundation_profile_notify);
        // Styles the badge that setNotifyCount later fills with the unread count.
        notifyBadge.styleBackground(12, Color.parseColor("#FF6200"));
    }

    /**
     * 抽取跳转至相应URL所相同的操作
     */
    public void openMenuPage(String url, String title, String key) {
        // The previous page's title data, option row and bar timers are cleared before the new
        // page opens, and the event is tracked under the given key only after the page is opened.
        closeDrawerIfOpen();
        clearPageBar();
        openPage(url, title);
        LogUtils.trackEvent(getActivity(), key);
    }

    /**
     * 设置未读消息数量
     */
    public void setNotifyCount(int count) {
        // Requires onCreateView to have run, since notifyBadge is bound in bindProfileMenu.
        notifyBadge.setBadgeCount(count);
    }

    /**
     * 启动开发者调试选项
     */
    public void openDebugOptions() {
        // Turns on WebView remote debugging only when LogUtils reports not enabled and the API
        // level is at least 19, where setWebContentsDebuggingEnabled exists.
        if (!LogUtils.isEnabled() && Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * 关闭侧边栏，若侧边栏原本打开则返回true
     */
    public boolean closeDrawerIfOpen() {
        // The return value lets the navigation icon treat a tap as close when the drawer was open
        // and as open otherwise.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * ****************************************************************
     * Tab页面
     * *****************************************************************
     */

    /**
     * Tab导航栏
     */
    private void bindTabs(DrawerLayout view) {
        view.findViewById(R.id.foundation_tab_capture).setOnClickListener(this);
        tabGroup = (RadioGroup) view.findViewById(R.id.foundation_tab);
        // Tab selection changes go to onCheckedChanged, which loads the matching page.
        tabGroup.setOnCheckedChangeListener(this);

        // 下方栏
        bottomBar = view.findViewById(R.id.foundation_bottom);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // The index tab clears the bar and shows the index; each other tab sets its title first,
        // which shows the bottom bar because the title is in tabTitles, then loadUrl hides the
        // index. For example, choosing the manage tab hides the return icon, keeps the tabs
        // visible and loads the MANAGE route.
        if (checkedId == R.id.foundation_tab_index) {
            clearPageBar();
            setIndexVisibility(View.VISIBLE);
        } else if (checkedId == R.id.foundation_tab_manage) {
            LogUtils.trackEvent(getActivity(), "tab_manage");
            setPageTitle(getString(R.string.home_tab_manage));
            loadUrl(ApiConfig.buildRoute(getCurrentUrl(), ApiConfig.WebRoute.MANAGE));
        } else if (checkedId == R.id.foundation_tab_create) {
            LogUtils.trackEvent(getActivity(), "tab_create");
            setPageTitle(getString(R.string.home_tab_create));
            loadUrl(ApiConfig.buildRoute(getCurrentUrl(), ApiConfig.WebRoute.CREATE));
        } else if (checkedId == R.id.foundation_tab_helper) {
            LogUtils.trackEvent(getActivity(), "tab_helper");
            setPageTitle(getString(R.string.home_tab_helper));
            // The helper tab loads a fixed URL instead of a route built from the current URL.
            loadUrl(ApiConfig.acaHelperUrl);
        }
    }

    /**
     * ****************************************************************
     * 快速打卡页面
     * *****************************************************************
     */
    private void bindPunchLayer(DrawerLayout view) {
        punchLayer = (RelativeLayout) view.findViewById(R.id.foundation_punch);
        punchLayer.findViewById(R.id.foundation_punch_return).setOnClickListener(this);
        punchLayer.findViewById(R.id.foundation_punch_resign).setOnClickListener(this);
        punchLayer.findViewById(R.id.foundation_punch_card).setOnClickListener(this);
        punchLayer.findViewById(R.id.foundation_punch_sign_submit).setOnClickListener(this);

        SwitchCompat pushSwitch = (SwitchCompat) punchLayer.findViewById(R.id.foundation_punch_push);
        // The push switch starts checked when no academe_punch_push value has been stored.
        pushSwitch.setChecked(PreferenceHelper.getInstance().getUtilsBoolean("academe_punch_push", true));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int messageId = isChecked ? R.string.punch_in_remind_push_on : R.string.punch_in_remind_push_off;
                showToast(messageId);
                // The toast shows the new state and the preference is written at once, so the
                // choice persists without any save step.
                PreferenceHelper.getInstance().putUtilsBoolean("academe_punch_push", isChecked);
            }
        });

        // 拦截点击，避免穿透到下层
        punchLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 先判断缓存是否已经存在缓存的数据，若存在则优先立即显示出来
        punchManager = new PunchInPanel(this);
        // Cached punch-in JSON is read first so its data object can be shown before any fresh data
        // arrives; an empty value skips this.
        String data = PreferenceHelper.getInstance().getDatedValue("punch_in_data", "punch_in_today");
        if (!TextUtils.isEmpty(data)) {
            JSONObject punchInData = JSON.parseObject(data).getJSONObject("data");
            punchManager.bindData(punchInData, false);
        }

        // 刚创建的时候隐藏，并且移出屏幕外
        punchLayer.setTag(false);
        ViewCompat.animate(punchLayer).translationX(getResources().getDisplayMetrics().widthPixels)
                .setListener(this).setDuration(5).start();
    }

    public void fillMissedDay(PunchCalendarDay calendarDay) {
    }

    public void onPunchDaySubmitted(PunchDay day) {
    }

    @Override
    public void setPunchLayerVisibility(int visibility) {
        // A no-op when the overlay already has the requested visibility; any value other than
        // VISIBLE takes the hide path.
        if (punchLayer.getVisibility() == visibility) {
            return;
        }
        if (visibility == View.VISIBLE) {
            showPunchLayer();
        } else {
            hidePunchLayer();
        }
    }

    /**
     * 显示快速打卡浮层
     */
    public void showPunchLayer() {
        // Made visible before sliding in with no listener, so its visibility stays put when the
        // animation ends.
        punchLayer.setVisibility(View.VISIBLE);
        ViewCompat.animate(punchLayer).translationX(0)
                .setListener(null).setDuration(240).start();

        // 首页滑出
        indexLayer.setTag(false);
        ViewCompat.animate(indexLayer).translationX(-indexLayer.getWidth())
                .setListener(this).setDuration(240).start();

        // 快速打卡下的状态栏颜色
        StatusBarTinter.setColor(getActivity(), getResources().getColor(R.color.punch_color_primary), 0);

        View view = punchLayer.findViewById(R.id.foundation_punch_sign_arrow);
        if (view != null) {
            // Converts 15 dp to pixels, e.g. 30 px at density 2.0, and bounces the arrow by that
            // distance every 300 ms until the view's animation is replaced.
            int y = (int) (15 * getResources().getDisplayMetrics().density);
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, y);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setDuration(300);
            view.startAnimation(animation);
        }
    }

    /**
     * 隐藏快速打卡浮层，若成功隐藏则会返回true
     */
    public boolean hidePunchLayer() {
        // Returns false and does nothing when the overlay is already GONE; otherwise it slides
        // right by its width and turns GONE at the end.
        if (punchLayer.getVisibility() != View.GONE) {
            punchLayer.setTag(false);
            ViewCompat.animate(punchLayer).translationX(punchLayer.getWidth())
                    .setListener(this).setDuration(240).start();

            // 显示首页
            indexLayer.setVisibility(View.VISIBLE);
            ViewCompat.animate(indexLayer).translationX(0)
                    .setListener(null).setDuration(240).start();
            // statusBarColor is null only if setStatusBarColor has never run.
            if (statusBarColor != null) {
                StatusBarTinter.setColor(getActivity(), statusBarColor, 0);
            }
            // Punch panel state is reset each time the overlay closes.
            punchManager.reset();
            return true;
        }
        return false;
    }

    /**
     * 获取管理器实例
     */
    public PunchInPanel getPunchManager() {
        return punchManager;
    }

    public RelativeLayout getPunchLayer() {
        return punchLayer;
    }

    /**
     * ****************************************************************
     * 主界面页面
     * *****************************************************************
     */

    /**
     * 配置首页中的页面
     */
    private void bindIndexPage(DrawerLayout view) {
        indexPage = view.findViewById(R.id.foundation_index);
        indexTitle = (TextView) view.findViewById(R.id.foundation_index_title);
        // Seeded with the accent color, the same default set in onViewCreated, so showIndexLayer
        // can restore it before any scroll has happened.
        indexTitle.setTag(getResources().getColor(R.color.colorAccent));

        messageIcon = (ImageView) view.findViewById(R.id.foundation_index_message);
        messageIcon.setOnClickListener(this);
        navigationIcon = (BadgeImageView) view.findViewById(R.id.foundation_index_navigation);
        navigationIcon.setOnClickListener(this);
        // Registered so updateBadges can reach the navigation icon.
        badgeViews.add(navigationIcon);

        // 设置首页列表
        RecyclerView indexList = (RecyclerView) indexPage.findViewById(R.id.foundation_index_page);
        indexList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list adapter comes from createIndexAdapter, the overridable hook for index behavior.
        indexList.setAdapter(createIndexAdapter());

        // 设置滚动渐变色
        indexList.addOnScrollListener(new HeaderFadeListener(indexTitle) {
            @Override
            void setHeaderStyle(int background, int message, int navigation) {
                int color = getResources().getColor(background);
                indexTitle.setTag(color);
                messageIcon.setImageResource(message);
                navigationIcon.setImageResource(navigation);
                setStatusBarColor(color);
            }
        });
    }

    public void setIndexVisibility(int visibility) {
        // A no-op when the index already has that visibility. Showing it also shows the bottom bar
        // and clears the web history; any other value opens the web layer.
        if (indexPage.getVisibility() == visibility) {
            return;
        }
        if (visibility == View.VISIBLE) {
            setBottomBarVisibility(View.VISIBLE);
            getWebView().clearHistory();
            showIndexLayer();
        } else {
            showWebLayer();
        }
    }

    @Override
    public void setBottomBarVisibility(int visibility) {
        // The base class always gets the call, but bottomBar and tabGroup change only when
        // tabGroup's visibility differs, keeping the two in step.
        super.setBottomBarVisibility(visibility);
        if (tabGroup.getVisibility() != visibility) {
            bottomBar.setVisibility(visibility);
            tabGroup.setVisibility(visibility);
        }
    }

    /**
     * 显示网页页面
     */
    public void showWebLayer() {
        // The index page is tagged false, slides left by its width while fading to transparent,
        // and turns GONE at the end; the web layer slides in with no listener, so it stays
        // visible.
        setStatusBarColor(getResources().getColor(R.color.status_bar_background));
        indexPage.setTag(false);

        // 将主界面滑出
        int translationX = -indexPage.getWidth();
        ViewCompat.animate(indexPage).translationX(translationX).alpha(0)
                .setDuration(240).setListener(this).start();

        // 显示次页面并使其滑入
        webLayer.setVisibility(View.VISIBLE);
        ViewCompat.animate(webLayer).translationX(0).alpha(1)
                .setDuration(240).setListener(null).start();
    }

    public void showIndexLayer() {
        ((RadioButton) tabGroup.getChildAt(0)).setChecked(true);
        // Restores the last header color the scroll listener stored, or the accent color seeded in
        // bindIndexPage.
        Integer color = (Integer) indexTitle.getTag();
        if (color != null) {
            setStatusBarColor(color);
        }

        // 显示首页
        indexPage.setVisibility(View.VISIBLE);
        ViewCompat.animate(indexPage).translationX(0).alpha(1)
                .setDuration(240).setListener(null).start();

        // 隐藏网页
        webLayer.setTag(false);
        ViewCompat.animate(webLayer).translationX(webLayer.getWidth()).alpha(0)
                .setDuration(240).setListener(this).start();
    }

    /**
     * 若返回图标记下的文本与当前标题相同，或标签栏可见，则回到首页。
     *
     * @return 是否已拦截返回
     */
    public boolean goBackFromWeb() {
        // The tag holds the title a page was opened with from the index; if the web title still
        // equals it, the user is on that first page. For example, opening Messages from the index
        // and pressing back while the title still reads Messages returns home and clears the tag.
        String titleText = (String) webReturnIcon.getTag();
        if (titleText != null && titleText.equals(webTitle.getText())) {
            setIndexVisibility(View.VISIBLE);
            webReturnIcon.setTag(null);
            return true;
        }
        // Tab pages show the tab bar, so a back press there also returns to the index.
        if (tabGroup.getVisibility() == View.VISIBLE) {
            setIndexVisibility(View.VISIBLE);
            return true;
        }
        // False leaves the back press unhandled by this method.
        return false;
    }

    public boolean isIndexShown() {
        return indexPage.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onAnimationCancel(View view) {
    }

    @Override
    public void onAnimationStart(View view) {
    }

    @Override
    public void onAnimationEnd(View view) {
        // false makes the view GONE and true VISIBLE; the tag is then cleared, so a later
        // animation without a new tag leaves visibility alone. Only views whose tag is null or a
        // Boolean may use this listener, since the cast fails on any other type.
        Boolean value = (Boolean) view.getTag();
        if (value != null) {
            int visibility = value ? View.VISIBLE : View.GONE;
            view.setVisibility(visibility);
            view.setTag(null);
        }
    }

    /**
     * 返回列表项适配器，继承此函数决定首页图标的行为
     */
    public RecyclerView.Adapter createIndexAdapter() {
        return null;
    }

    /**
     * ****************************************************************
     * 网页页面
     * *****************************************************************
     */

    private void bindWebViews(DrawerLayout view) {
        // The return icon and title share the fragment as click listener; the title's clicks run
        // dispatchTitleAction.
        webReturnIcon = (NavigationImageView) view.findViewById(R.id.foundation_web_return);
        webReturnIcon.setOnClickListener(this);
        webTitle = (TextView) view.findViewById(R.id.foundation_web_title);
        webTitle.setOnClickListener(this);
        webProgress = (ProgressBar) view.findViewById(R.id.foundation_web_progress);

        // 网页浏览层的设置
        webLayer = (RelativeLayout) view.findViewById(R.id.foundation_web);
        RecyclerView optionView = (RecyclerView) view.findViewById(R.id.foundation_web_option);
        // The option row scrolls horizontally and is filled through addOption and addSortOption.
        optionView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        optionView.setAdapter(optionAdapter);

        // 刚创建的时候隐藏，并且移出屏幕外
        int left = getResources().getDisplayMetrics().widthPixels;
        // Moved off screen and made transparent at once, with no listener and no tag, so the layer
        // keeps its layout visibility until showWebLayer slides it in.
        ViewCompat.animate(webLayer).translationX(left).alpha(0).setDuration(0)
                .setListener(null).start();
    }

    @Override
    public TextView getTitleView() {
        // Gives the inherited page logic the web layer's title view.
        return webTitle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so tabTitles is filled before any setPageTitle call
        // consults it.
        optionAdapter.setListener(this);
        tabTitles.add(getString(R.string.home_tab_manage));
        tabTitles.add(getString(R.string.home_tab_create));
        tabTitles.add(getString(R.string.home_tab_helper));
    }

    @Override
    public void onProgress(int progress) {
        // 哈希值不用进度条
        if (ApiConfig.isHashRoute(getCurrentUrl())) {
            webProgress.setVisibility(View.GONE);
        } else {
            // 防止多次计算同样的进度
            Integer tag = (Integer) webProgress.getTag();
            if (tag == null || tag != progress) {
                webProgress.setTag(progress);
                if (progress < 100) {
                    webProgress.setVisibility(View.VISIBLE);
                    webProgress.setProgress(progress);
                } else {
                    webProgress.setVisibility(View.GONE);
                    if (!ApiConfig.isHashRoute(getCurrentUrl())) {
                        // The guard built into the expression calls window.initNative with the
                        // bridge config only when the page defines it.
                        runJavascript(buildJsCall("window.initNative && window.initNative", getJsBridge().getConfig()));
                    }
                }
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        // 如果快速打卡层显示，则应该隐藏
        if (punchLayer.getVisibility() == View.VISIBLE) {
            setPunchLayerVisibility(View.GONE);
        }
        setIndexVisibility(View.GONE);
        super.loadUrl(url);
    }

    @Override
    public void openPage(String url, String title) {
        // 如果是首页要进行新界面跳转，要设定“返回图标”作为可恢复的返回文字
        if (indexPage.getVisibility() == View.VISIBLE && title != null) {
            webReturnIcon.setTag(title);
        }
        super.openPage(url, title);
    }

    @Override
    public void addSortOption(MenuItem data) {
        // 添加图标选项
        optionAdapter.insertItem(data, 0);
    }

    @Override
    public void addOption(MenuItem data) {
        // 添加选项
        optionAdapter.addOrUpdateItem(data);
    }

    /**
     * 解析标题附带的数据并分发
     */
    public void dispatchTitleAction(String info) {
        // Null means the title has no data and nothing happens; otherwise the parsed object's
        // message string and the whole object are passed to onAchievementEvent.
        if (info != null) {
            JSONObject data = JSON.parseObject(info);
            onAchievementEvent(data.getString("message"), data);
        }
    }

    @Override
    public void setPageTitle(String title) {
        super.setPageTitle(title);
        // 更新网页标题
        webTitle.setText(title);
        // 标签页界面不显示返回图标，但显示下导航栏
        webReturnIcon.setVisibility(tabTitles.contains(title) ? View.GONE : View.VISIBLE);
        // The title decides the bar: a tab title such as the create tab's hides the return icon
        // and shows the tabs, and any other title does the opposite.
        setBottomBarVisibility(tabTitles.contains(title) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clearPageBar() {
        // The bitmap cache is emptied on every clear, whether or not the title had data.
        BitmapCache.getInstance().clear();
        // 清除标题附带的数据
        if (webTitle.getTag() != null) {
            webTitle.setCompoundDrawables(null, null, null, null);
            webTitle.setTag(null);
        }

        // 恢复样式
        if (webReturnIcon.getNavigation() == R.drawable.icon_cancel_white && webBarTask != null) {
            webBarTask.setActive(true);
            webLayer.postDelayed(webBarTask, 100);
        }

        // 清空选项
        optionAdapter.clearItems();
    }

    @Override
    public void switchDarkTheme() {
        // 取消待执行的恢复任务
        if (webBarTask == null) {
            webBarTask = new WebBarRestoreTask(this);
        }
        // Removing and deactivating the task cancels a restore that clearPageBar posted, so a page
        // that asks for the dark bar within 100 ms keeps it.
        webLayer.removeCallbacks(webBarTask);
        webBarTask.setActive(false);

        // 仅当尚未使用深色导航栏时才切换样式
        if (webReturnIcon.getNavigation() != R.drawable.icon_cancel_white) {
            int color = getResources().getColor(R.color.base_gray_4d);
            webLayer.findViewById(R.id.foundation_web_divider).setVisibility(View.GONE);
            webLayer.findViewById(R.id.foundation_web_bar).setBackgroundColor(color);
            // Full-screen mode hides the system status bar while the dark bar is active.
            webLayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            webReturnIcon.setNavigation(R.drawable.icon_cancel_white);
            webTitle.setTextColor(Color.WHITE);
            setStatusBarColor(color);
        }
    }

    /**
     * Undoes every change switchDarkTheme makes and records the normal status bar color;
     * WebBarRestoreTask calls it.
     */
    public void resetWebBar() {
        webLayer.findViewById(R.id.foundation_web_divider).setVisibility(View.VISIBLE);
        webLayer.findViewById(R.id.foundation_web_bar).setBackgroundColor(Color.WHITE);
        webLayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        webReturnIcon.setNavigation(R.drawable.navigation_bar_return);
        webTitle.setTextColor(getResources().getColor(R.color.base_gray_4d));
        setStatusBarColor(getResources().getColor(R.color.status_bar_background));
    }

    /**
     * 定时恢复顶部工具栏
     */
    private static class WebBarRestoreTask implements Runnable {
        /**
         * The fragment the task restores.
         */
        private HomeFragment fragment;
        /**
         * Lets a posted run be neutralized without removing the callback.
         */
        private boolean active = false;

        WebBarRestoreTask(HomeFragment fragment) {
            this.fragment = fragment;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        @Override
        public void run() {
            // Resets only while active and while the fragment is attached, since resetWebBar reads
            // resources.
            if (fragment != null && active && fragment.isAdded()) {
                fragment.resetWebBar();
            }
        }
    }
}
