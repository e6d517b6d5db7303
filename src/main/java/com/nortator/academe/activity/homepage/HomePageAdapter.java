/*
 * Builds a home-screen RecyclerView whose rows are identified only by integer view types stored in
 * AdapterItem. The list order lives in `items`, but the row data does not: every holder is bound
 * from the same two adapter-wide snapshots, `user` and `information`, and each subclass reads what
 * it needs. The constructor seeds the rows from a cached user JSON. loadBanners, updateInformation
 * and updateUser later insert rows or notify that rows changed. Each clickable view carries an
 * AdapterItem tag whose type is an action code, and onClick forwards it to the ItemClickListener.
 * Banner clicks instead arrive through a TransformViewPager click detector built in setupBanner.
 */
package com.nortator.academe.activity.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kf5.sdk.im.keyboard.widgets.EmoticonsIndicatorView;
import com.kf5.sdk.im.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.academe.R;
import com.nortator.academe.member.Member;
import com.nortator.academe.member.MemberManager;
import com.nortator.academe.member.homepage.HomePageInformation;
import com.nortator.academe.member.homepage.HomePageUser;
import com.nortator.base.adapter.ItemClickListener;
import com.nortator.base.pagerable.LoopPagerAdapter;
import com.nortator.base.pagerable.TransformViewPager;
import com.nortator.base.util.PreferenceHelper;
import com.nortator.base.util.SpanUtils;

import java.util.ArrayList;
import java.util.List;

class HomePageAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * User snapshot shared by every row. It stays null until the preference cache or updateUser
     * supplies one, and while it is null bindViewHolder skips bindUser on all holders.
     */
    private HomePageUser user;
    /**
     * Set only by updateInformation, and only after author and post were checked non-null.
     * hasInformation and getInformation expose it to callers.
     */
    private HomePageInformation information;
    /**
     * Rows in display order. AdapterItem equality compares type only, so contains and indexOf with
     * a fresh AdapterItem(type) locate a row by its view type.
     */
    private List<AdapterItem> items = new ArrayList<>();
    private ItemClickListener<AdapterItem> listener;

    HomePageAdapter(ItemClickListener<AdapterItem> clickListener) {
        // A missing or empty cache leaves user null, which also decides below that the mission row
        // is shown.
        String userInfo = PreferenceHelper.getInstance().getUtilsStringOrEmpty("home_index_user_info");
        if (!TextUtils.isEmpty(userInfo))
            user = JSON.parseObject(userInfo, HomePageUser.class);

        // The user row is added first, and later insertions go at index 1 or after, so index 0
        // keeps holding the 100 row that updateUser refreshes by position. Example: with no cache
        // the list is [100, 400, 500]; with a cached user whose mission is finished it is [100,
        // 400].
        items.add(new AdapterItem(100));
        items.add(new AdapterItem(400));
        if (user == null || !user.isMissionFinished())
            items.add(new AdapterItem(500));
        listener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Tags are set in the holder constructors, and the punch submit button's tag is set when
        // it is bound. A view with no tag yet gives null here and the click is dropped.
        AdapterItem origin = (AdapterItem) v.getTag();
        // The item's type is passed both as the click code and inside the item, so listeners
        // switch on action codes such as 110, 120, 310, 400, 410, 510 and 520.
        if (origin != null && listener != null)
            listener.onItemClick(origin.getType(), origin);
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type doubles as the RecyclerView view type, which createHomeViewHolder
        // dispatches on.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHomeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHomeViewHolder only ever returns HomeViewHolder subclasses.
        bindViewHolder((HomeViewHolder) holder, position);
    }

    // view types: 100 user, 200 banner, 300 information, 400 punch, 500 mission, 600 stars
    public HomeViewHolder createHomeViewHolder(ViewGroup parent, int viewType) {
        // Each view type maps to one layout and holder class. Holders with clickable children
        // receive this adapter as their OnClickListener, and an unknown type throws.
        HomeViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (600 == viewType) {
            View itemView = inflater.inflate(R.layout.adapter_home_page_stars, parent, false);
            viewHolder = new StarViewHolder(itemView);
        } else if (100 == viewType) {
            View itemView = inflater.inflate(R.layout.adapter_home_page_user, parent, false);
            viewHolder = new UserViewHolder(itemView, this);
        } else if (300 == viewType) {
            View itemView = inflater.inflate(R.layout.adapter_home_index_information, parent, false);
            viewHolder = new InformationViewHolder(itemView, this);
        } else if (400 == viewType) {
            View itemView = inflater.inflate(R.layout.adapter_home_page_punch, parent, false);
            viewHolder = new PunchViewHolder(itemView, this);
        } else if (500 == viewType) {
            View itemView = inflater.inflate(R.layout.adapter_home_page_mission, parent, false);
            viewHolder = new MissionViewHolder(itemView, this);
        } else if (200 == viewType) {
            View itemView = inflater.inflate(R.layout.adapter_home_page_banner, parent, false);
            viewHolder = new BannerViewHolder(itemView);
            // The banner holder is wired at creation rather than at bind time. A 200 row is only
            // inserted by loadBanners after bannerAdapter is assigned, so the adapter exists here.
            setupBanner((BannerViewHolder) viewHolder);
        } else {
            throw new IllegalArgumentException("Home Page action is unknown");
        }
        return viewHolder;
    }

    /**
     * Position is ignored because row content comes from the shared snapshots. Every holder gets
     * both calls, and the empty base hooks make the call a no-op for types that don't use a
     * snapshot.
     */
    public void bindViewHolder(HomeViewHolder holder, int position) {
        if (information != null)
            holder.bindInformation(information);
        if (user != null)
            holder.bindUser(user);
    }

    /**
     * Replaces the snapshot and refreshes the user row at index 0. It then removes the mission row
     * if the mission is finished, or refreshes it otherwise, refreshes the punch row, and appends
     * the star row once at the end. Passing null clears the snapshot, so later binds skip
     * bindUser, and the mission row is kept.
     */
    void updateUser(HomePageUser homePageUser) {
        user = homePageUser;
        notifyItemChanged(0);
        // A probe item: since equality is by type, a new AdapterItem(500) finds the existing
        // mission row.
        AdapterItem row = new AdapterItem(500);
        if (homePageUser != null && homePageUser.isMissionFinished() && items.contains(row)) {
            int position = items.indexOf(row);
            items.remove(position);
            notifyItemRemoved(position);
        }
        // After a removal this check fails, so a removed row is not also reported as changed.
        if (items.contains(row))
            notifyItemChanged(items.indexOf(row));
        row = new AdapterItem(400);
        if (items.contains(row))
            notifyItemChanged(items.indexOf(row));
        // Example: [100, 200, 400, 500] with a finished mission loses the mission row at index 3,
        // refreshes 400 at 2, and then appends 600 at 3, giving [100, 200, 400, 600]. Later calls
        // find 600 already present and add nothing.
        row = new AdapterItem(600);
        if (!items.contains(row)) {
            items.add(row);
            notifyItemInserted(items.size() - 1);
        }
    }

    boolean hasInformation() {
        return information != null;
    }

    /**
     * bannerAdapter stays null until loadBanners receives at least one banner. bannerOptions is
     * read by that adapter's createView whenever a page is built.
     */
    private LoopPagerAdapter<BannerItem> bannerAdapter;
    private DisplayImageOptions bannerOptions;

    private void setupBanner(BannerViewHolder bannerViewHolder) {
        // The detector reads bannerAdapter when a click happens, not when it is created. It copies
        // the clicked banner's action fields into a new type-200 item, so listeners receive banner
        // clicks with the same code as the row type.
        TransformViewPager.ClickDetector clickDetector = new TransformViewPager.ClickDetector() {
            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    AdapterItem value = new AdapterItem(200);
                    BannerItem banner = bannerAdapter.getItem(position);
                    value.setActionType(banner.getActionType());
                    value.setAction(banner.getAction());
                    value.setTitle(banner.getTitle());
                    value.setUrl(banner.getUrl());
                    listener.onItemClick(value.getType(), value);
                }
            }
        };
        bannerViewHolder.setTransformListener(clickDetector);
        bannerViewHolder.bindAdapter(bannerAdapter);
    }

    /**
     * Copies each JSON object into a BannerItem by key. fastjson's getString yields null for a
     * missing key, so absent fields become null rather than failing. An empty array changes
     * nothing: no adapter is built and no row is inserted.
     */
    void loadBanners(Context context, JSONArray array) {
        List<BannerItem> banners = new ArrayList<>();
        for (int index = 0; index < array.size(); index++) {
            BannerItem item = new BannerItem();
            JSONObject bannerJson = array.getJSONObject(index);
            item.setActionType(bannerJson.getString("action_type"));
            item.setAction(bannerJson.getString("action"));
            item.setImageUrl(bannerJson.getString("img_url"));
            item.setTitle(bannerJson.getString("title"));
            item.setUrl(bannerJson.getString("url"));
            banners.add(item);
        }
        if (!banners.isEmpty()) {
            // The default banner drawable covers loading, failure and empty URLs, so a banner with
            // a null img_url still shows an image.
            bannerOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.icon_default_banner)
                    .showImageForEmptyUri(R.drawable.icon_default_banner)
                    .showImageOnLoading(R.drawable.icon_default_banner)
                    .showImageOnFail(R.drawable.icon_default_banner)
                    .cacheOnDisk(true)
                    .build();
            // The looping pager adapter is created with the second argument true and an interval
            // of 3000. The items are set before the row is inserted, so the holder created for
            // that row sees the full list.
            bannerAdapter = new LoopPagerAdapter<BannerItem>(context, true) {
                @Override
                public View createView(LayoutInflater inflater, ViewGroup container, int position) {
                    // Pager positions run beyond the list when looping, so each position is mapped
                    // back through toRealPosition before the banner is looked up.
                    BannerItem item = getItem(toRealPosition(position));
                    ImageView imageView = (ImageView) inflater.inflate(R.layout.activity_single_image, container, false);
                    ImageLoader.getInstance().displayImage(item.getImageUrl(), imageView, bannerOptions);
                    return imageView;
                }
            };
            bannerAdapter.setInterval(3000);
            bannerAdapter.setItems(banners);
            // Index 1 places the banner directly under the user row. The insert notification leads
            // RecyclerView to call createHomeViewHolder(200), which runs setupBanner with the
            // adapter built just above.
            items.add(1, new AdapterItem(200));
            notifyItemInserted(1);
        }
    }

    /**
     * Incomplete data is ignored, which keeps any earlier snapshot. An existing 300 row is
     * refreshed. Otherwise the row is inserted just after the banner row, or at index 1 when there
     * is no banner.
     */
    void updateInformation(HomePageInformation information) {
        if (information == null || information.author == null || information.post == null)
            return;
        AdapterItem origin = new AdapterItem(300);
        int index = items.indexOf(origin);
        // The snapshot is stored before notifying, so the holder bound as a result already sees
        // the new data.
        this.information = information;
        // The 300 row can never sit at index 0, which the user row holds, so a test for a positive
        // index is enough to mean "found".
        if (index > 0) {
            notifyItemChanged(index);
        } else {
            // Example: [100, 200, 400, 500] has its banner at 1, so the information row goes to 2,
            // giving [100, 200, 300, 400, 500]. Without a banner, [100, 400, 500] becomes [100,
            // 300, 400, 500].
            index = items.indexOf(new AdapterItem(200));
            if (index < 0)
                index = 1;
            else index++;
            origin = new AdapterItem(300);
            items.add(index, origin);
            notifyItemInserted(index);
        }
    }

    HomePageInformation getInformation() {
        return information;
    }

    // type is either a view type or the action code of a clicked view
    static class AdapterItem {
        /**
         * Boxed so that equals can compare with Integer.equals. It is always assigned from the int
         * constructor argument.
         */
        private Integer type;
        private String title;
        private String action;
        private String actionType;
        private String url;

        AdapterItem(int type) {
            this.type = type;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public String getActionType() {
            return actionType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public Integer getType() {
            return type;
        }

        /**
         * Two items are equal exactly when their types match. Title, url and the action fields are
         * ignored, which is what lets type-only probes find rows in `items`.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) return false;
            if (this == o) return true;
            AdapterItem that = (AdapterItem) o;
            return type != null && type.equals(that.getType());
        }
    }

    /**
     * Fills four monthly-star slots from the user's star_users entries. Each slot is written only
     * when its entry and that entry's user are present, so a missing entry leaves whatever text
     * and image the recycled view already showed.
     */
    private static class StarViewHolder extends HomeViewHolder {
        ImageView growAvatar;
        TextView growName;
        TextView growSchool;
        TextView growCount;
        ImageView signAvatar;
        TextView signName;
        TextView signSchool;
        TextView signCount;
        ImageView inviteAvatar;
        TextView inviteName;
        TextView inviteSchool;
        TextView inviteCount;
        ImageView uploadAvatar;
        TextView uploadName;
        TextView uploadSchool;
        TextView uploadCount;

        StarViewHolder(View itemView) {
            super(itemView);
            growAvatar = (ImageView) itemView.findViewById(R.id.adapter_star_grow);
            growName = (TextView) itemView.findViewById(R.id.adapter_star_grow_name);
            growSchool = (TextView) itemView.findViewById(R.id.adapter_star_grow_school);
            growCount = (TextView) itemView.findViewById(R.id.adapter_star_grow_count);
            signAvatar = (ImageView) itemView.findViewById(R.id.adapter_star_sign);
            signName = (TextView) itemView.findViewById(R.id.adapter_star_sign_name);
            signSchool = (TextView) itemView.findViewById(R.id.adapter_star_sign_school);
            signCount = (TextView) itemView.findViewById(R.id.adapter_star_sign_count);
            inviteAvatar = (ImageView) itemView.findViewById(R.id.adapter_star_invite);
            inviteName = (TextView) itemView.findViewById(R.id.adapter_star_invite_name);
            inviteSchool = (TextView) itemView.findViewById(R.id.adapter_star_invite_school);
            inviteCount = (TextView) itemView.findViewById(R.id.adapter_star_invite_count);
            uploadAvatar = (ImageView) itemView.findViewById(R.id.adapter_star_upload);
            uploadName = (TextView) itemView.findViewById(R.id.adapter_star_upload_name);
            uploadSchool = (TextView) itemView.findViewById(R.id.adapter_star_upload_school);
            uploadCount = (TextView) itemView.findViewById(R.id.adapter_star_upload_count);
        }

        @Override
        void bindUser(HomePageUser user) {
            if (user.star_users != null && user.star_users.most_experience != null
                    && user.star_users.most_experience.user != null) {
                HomePageUser.MonthStar star = user.star_users.most_experience;
                ImageLoader.getInstance().displayImage(star.user.avatar, growAvatar);
                growCount.setText(String.valueOf(star.count));
                growSchool.setText(star.user.school_name);
                growName.setText(star.user.nickname);
            }
            if (user.star_users != null && user.star_users.most_punchin != null
                    && user.star_users.most_punchin.user != null) {
                HomePageUser.MonthStar star = user.star_users.most_punchin;
                ImageLoader.getInstance().displayImage(star.user.avatar, signAvatar);
                signCount.setText(String.valueOf(star.count));
                signSchool.setText(star.user.school_name);
                signName.setText(star.user.nickname);
            }
            if (user.star_users != null && user.star_users.most_invite != null
                    && user.star_users.most_invite.user != null) {
                HomePageUser.MonthStar star = user.star_users.most_invite;
                ImageLoader.getInstance().displayImage(star.user.avatar, inviteAvatar);
                inviteCount.setText(String.valueOf(star.count));
                inviteSchool.setText(star.user.school_name);
                inviteName.setText(star.user.nickname);
            }
            if (user.star_users != null && user.star_users.most_upload != null
                    && user.star_users.most_upload.user != null) {
                HomePageUser.MonthStar star = user.star_users.most_upload;
                ImageLoader.getInstance().displayImage(star.user.avatar, uploadAvatar);
                uploadCount.setText(String.valueOf(star.count));
                uploadSchool.setText(star.user.school_name);
                uploadName.setText(star.user.nickname);
            }
        }
    }

    /**
     * The item root itself is the container, and its children are hidden by position in bindUser.
     * The title, tip and submit views emit codes 510, 120 and 520. Code 120 is also emitted by the
     * user row's upload view, so the listener treats both the same way.
     */
    private static class MissionViewHolder extends HomeViewHolder {
        private LinearLayoutCompat container;

        MissionViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            container = (LinearLayoutCompat) itemView;
            View title = container.findViewById(R.id.adapter_item_title);
            title.setTag(new AdapterItem(510));
            title.setOnClickListener(clickListener);
            title = container.findViewById(R.id.adapter_item_tip);
            title.setTag(new AdapterItem(120));
            title.setOnClickListener(clickListener);
            title = container.findViewById(R.id.adapter_item_submit);
            title.setTag(new AdapterItem(520));
            title.setOnClickListener(clickListener);
        }

        @Override
        void bindUser(HomePageUser user) {
            // Child 0 is hidden once the profile is finished, and child 1 once the user has
            // uploaded documents or has the invite flag set. Children are only ever set to GONE
            // here and never made visible again.
            if (user.is_finish_personal_profile == 1) {
                container.getChildAt(0).setVisibility(View.GONE);
            }
            if (user.document_number > 0) {
                container.getChildAt(1).setVisibility(View.GONE);
            }
            if (user.is_invite_to == 1) {
                container.getChildAt(1).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the seven-day punch streak. Day cells are read from statsLine at even child indexes 0
     * through 10, which gives six cells. The image that emits code 410 starts disabled and is
     * enabled only in the full-week state.
     */
    private static class PunchViewHolder extends HomeViewHolder {
        TextView description;
        TextView title;
        TextView tip;
        LinearLayout statsLine;
        AppCompatButton submitButton;
        ImageView punchImage;

        PunchViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            description = (TextView) itemView.findViewById(R.id.adapter_item_description);
            title = (TextView) itemView.findViewById(R.id.adapter_item_title);
            tip = (TextView) itemView.findViewById(R.id.adapter_item_tip);
            statsLine = (LinearLayout) itemView.findViewById(R.id.adapter_item_line);
            submitButton = (AppCompatButton) itemView.findViewById(R.id.adapter_item_submit);
            // The button has a listener but no tag until bindUser sets one, so clicks before the
            // first bind are dropped by onClick.
            submitButton.setOnClickListener(clickListener);
            punchImage = (ImageView) statsLine.findViewById(R.id.adapter_item_image);
            punchImage.setTag(new AdapterItem(410));
            punchImage.setOnClickListener(clickListener);
            punchImage.setEnabled(false);
        }

        @Override
        void bindUser(HomePageUser user) {
            Context context = itemView.getContext();
            // Only when the data's date matches onCreateDate is today's punch state shown. For a
            // mismatched date the plain keep-punching prompt is used, whatever today_punch_in
            // says.
            if (user.onCreateDate().equals(user.date)) {
                showPunchStatus(context, user);
                return;
            }
            showKeepPunch(context, user);
        }

        /**
         * The template string is split at "0" into the text before and after the streak number,
         * which is drawn in a separate colour. The template must contain a "0" followed by more
         * text, because split drops trailing empty parts and contents[1] is read.
         */
        private void showKeepPunch(Context context, HomePageUser user) {
            String keepTemplate = context.getString(R.string.home_index_punch_keep);
            String[] contents = keepTemplate.split("0");
            SpanUtils.ForegroundColorBuilder builder = new SpanUtils.ForegroundColorBuilder();
            builder.appendSpan(contents[0], Color.parseColor("#FF999999"));
            builder.appendSpan(String.valueOf(user.keep_punchin_days), Color.parseColor("#FFFFA519"));
            builder.appendSpan(contents[1], Color.parseColor("#FF999999"));
            description.setText(builder.build());
            submitButton.setBackgroundResource(R.drawable.shape_corners_ffa519_3dp);
            submitButton.setText(R.string.home_index_punch_now);
            submitButton.setTag(new AdapterItem(400));
            // Example: a streak of 9 gives 9 % 7 = 2, so cells 0 and 2 are checked, and cells 4,
            // 6, 8 and 10 show 3, 4, 5 and 6. A streak of 7 gives 0, so all six cells show the
            // numbers 1 to 6.
            int keepDays = user.keep_punchin_days % 7;
            for (int index = 0; index < keepDays; index++) {
                TextView punched = (TextView) statsLine.getChildAt(index * 2);
                punched.setBackgroundResource(R.drawable.main_signintopunch_checked);
                punched.setText("");
            }
            // The bound 6 matches the six day cells. When keepDays is 6 no cell is reset, and the
            // checked loop above has covered all six.
            while (keepDays < 6) {
                TextView unpunched = (TextView) statsLine.getChildAt(keepDays * 2);
                unpunched.setBackgroundColor(Color.TRANSPARENT);
                unpunched.setText(String.valueOf(keepDays + 1));
                keepDays++;
            }
            punchImage.setEnabled(false);
            title.setText(R.string.home_index_punch_title_not);
            tip.setText(R.string.home_index_punch_tip_not);
        }

        /**
         * When the user has punched today and the streak is not a multiple of 7, the progress
         * display is the same as showKeepPunch but with the finish label. A multiple of 7, such as
         * 7 or 14, switches to the full-week state: every cell is checked, the button turns to the
         * luck label and emits 410, and the image is enabled.
         */
        private void showPunchStatus(Context context, HomePageUser user) {
            if (user.today_punch_in == 1) {
                int daysKept = user.keep_punchin_days % 7;
                if (daysKept != 0) {
                    String content = context.getString(R.string.home_index_punch_keep);
                    String[] texts = content.split("0");
                    SpanUtils.ForegroundColorBuilder builder = new SpanUtils.ForegroundColorBuilder();
                    builder.appendSpan(texts[0], Color.parseColor("#FF999999"));
                    builder.appendSpan(String.valueOf(user.keep_punchin_days), Color.parseColor("#FFFFA519"));
                    builder.appendSpan(texts[1], Color.parseColor("#FF999999"));
                    description.setText(builder.build());
                    submitButton.setBackgroundResource(R.drawable.shape_corners_ffa519_3dp);
                    submitButton.setText(R.string.home_index_punch_finish);
                    submitButton.setTag(new AdapterItem(400));
                    for (int index = 0; index < daysKept; index++) {
                        TextView punched = (TextView) statsLine.getChildAt(index * 2);
                        punched.setBackgroundResource(R.drawable.main_signintopunch_checked);
                        punched.setText("");
                    }
                    while (daysKept < 6) {
                        TextView unpunched = (TextView) statsLine.getChildAt(daysKept * 2);
                        unpunched.setBackgroundColor(Color.TRANSPARENT);
                        unpunched.setText(String.valueOf(daysKept + 1));
                        daysKept++;
                    }
                    punchImage.setEnabled(false);
                } else {
                    description.setText(R.string.home_index_punch_keep_full);
                    submitButton.setBackgroundResource(R.drawable.shape_corners_ff6200_3dp);
                    submitButton.setText(R.string.home_index_punch_luck);
                    // The button and the enabled image now send the same code 410.
                    submitButton.setTag(new AdapterItem(410));
                    for (int index = 0; index < 6; index++) {
                        TextView punched = (TextView) statsLine.getChildAt(index * 2);
                        punched.setBackgroundResource(R.drawable.main_signintopunch_checked);
                        punched.setText("");
                    }
                    punchImage.setEnabled(true);
                }
                // The do-title and the tip are set only for today's punched state. The tip is
                // formatted with today's credits through String.format, so the template's
                // placeholder must accept that value.
                String tipTemplate = context.getString(R.string.home_index_punch_tip_do);
                tip.setText(String.format(tipTemplate, user.today_punch_in_credits));
                title.setText(R.string.home_index_punch_title_do);
            } else {
                showKeepPunch(context, user);
            }
        }
    }

    /**
     * Counts come from the HomePageUser snapshot, but the name, school and avatar come from
     * MemberManager's current member. The upload, golds and signs views emit 120, 110 and 400, and
     * the punch prompt also emits 400, the same code as the punch row.
     */
    private static class UserViewHolder extends HomeViewHolder {
        View punchView;
        TextView uploadCount;
        TextView goldsCount;
        TextView signsCount;
        ImageView avatar;
        TextView name;
        TextView info;

        UserViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            View view = itemView.findViewById(R.id.adapter_index_user_upload);
            view.setTag(new AdapterItem(120));
            view.setOnClickListener(clickListener);
            view = itemView.findViewById(R.id.adapter_index_user_golds);
            view.setTag(new AdapterItem(110));
            view.setOnClickListener(clickListener);
            view = itemView.findViewById(R.id.adapter_index_user_signs);
            view.setTag(new AdapterItem(400));
            view.setOnClickListener(clickListener);
            punchView = itemView.findViewById(R.id.adapter_index_punch);
            punchView.setTag(new AdapterItem(400));
            punchView.setOnClickListener(clickListener);
            uploadCount = (TextView) itemView.findViewById(R.id.adapter_index_upload);
            goldsCount = (TextView) itemView.findViewById(R.id.adapter_index_golds);
            signsCount = (TextView) itemView.findViewById(R.id.adapter_index_signs);
            avatar = (ImageView) itemView.findViewById(R.id.adapter_index_avatar);
            name = (TextView) itemView.findViewById(R.id.adapter_index_name);
            info = (TextView) itemView.findViewById(R.id.adapter_index_info);
        }

        @Override
        void bindUser(HomePageUser user) {
            // Fields of the current member are read with no null check, so binding assumes a
            // member is present.
            Member myself = MemberManager.getInstance().getMember();
            uploadCount.setText(String.valueOf(user.document_number));
            signsCount.setText(String.valueOf(user.punch_in_days));
            goldsCount.setText(String.valueOf(user.gold_number));
            info.setText(myself.school_name);
            name.setText(myself.nickname);
            // The punch prompt is hidden only when the snapshot is for today and shows a punch-in.
            // Stale data keeps it visible.
            punchView.setVisibility(isPunchedToday(user) ? View.GONE : View.VISIBLE);
            // The options are rebuilt on every bind. RGB_565 together with memory and disk caching
            // applies only to the avatar.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.icon_image_default_large)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(myself.avatar, avatar, options);
        }

        private boolean isPunchedToday(HomePageUser user) {
            return user.today_punch_in == 1 && user.onCreateDate().equals(user.date);
        }
    }

    /**
     * The whole row emits 300, and child 0 of the stats line emits 310. Children 1 and 2 of that
     * line are expected to be TextViews holding the upvote and read counts.
     */
    private static class InformationViewHolder extends HomeViewHolder {
        CircleImageView avatar;
        TextView tip;
        TextView title;
        TextView heading;
        TextView description;
        ImageView thumbnail;
        LinearLayout statsContainer;

        InformationViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            itemView.setTag(new AdapterItem(300));
            itemView.setOnClickListener(clickListener);
            avatar = (CircleImageView) itemView.findViewById(R.id.adapter_image);
            tip = (TextView) itemView.findViewById(R.id.adapter_item_tip);
            title = (TextView) itemView.findViewById(R.id.adapter_item_title);
            heading = (TextView) itemView.findViewById(R.id.adapter_title);
            description = (TextView) itemView.findViewById(R.id.adapter_item_description);
            thumbnail = (ImageView) itemView.findViewById(R.id.adapter_item_submit);
            statsContainer = (LinearLayout) itemView.findViewById(R.id.adapter_item_line);
            View thumbUp = statsContainer.getChildAt(0);
            thumbUp.setTag(new AdapterItem(310));
            thumbUp.setOnClickListener(clickListener);
        }

        @Override
        void bindInformation(HomePageInformation information) {
            if (information.author != null) {
                title.setText(information.author.nickname);
                // Title and institution are joined with "， " only when both are non-empty.
                // Example: "Prof" and "X" give "Prof， X", one alone gives just that value, and
                // neither gives an empty tip.
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(information.author.title)) {
                    builder.append(information.author.title);
                }
                if (!TextUtils.isEmpty(information.author.title) && !TextUtils.isEmpty(information.author.institution)) {
                    builder.append("， ");
                }
                if (!TextUtils.isEmpty(information.author.institution))
                    builder.append(information.author.institution);
                tip.setText(builder.toString());
                ImageLoader.getInstance().displayImage(information.author.avatar, avatar);
            }
            if (information.post != null) {
                heading.setText(information.post.title);
                description.setText(information.post.desc);
                ImageLoader.getInstance().displayImage(information.post.thumbnail_url, thumbnail);
            }
            // The counts are written even if author or post were null. updateInformation already
            // rejects such snapshots before they reach here.
            TextView statsView = (TextView) statsContainer.getChildAt(1);
            statsView.setText(String.valueOf(information.upvote_count));
            statsView = (TextView) statsContainer.getChildAt(2);
            statsView.setText(String.valueOf(information.read_count));
        }
    }

    /**
     * Holds one banner's fields as parsed in loadBanners. setupBanner copies them into the clicked
     * AdapterItem, except imageUrl, which only the pager page uses.
     */
    private static class BannerItem {
        private String imageUrl;
        private String title;
        private String url;
        private String actionType;
        private String action;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Hosts the banner pager and its page indicator. bindUser is left empty, so user updates never
     * touch this row, and all wiring happens once in setupBanner.
     */
    private static class BannerViewHolder extends HomeViewHolder implements ViewPager.OnPageChangeListener {
        private TransformViewPager pager;
        private EmoticonsIndicatorView indicator;

        BannerViewHolder(View itemView) {
            super(itemView);
            indicator = (EmoticonsIndicatorView) itemView.findViewById(R.id.index_banner_indicator);
            pager = (TransformViewPager) itemView.findViewById(R.id.index_banner_pager);
            pager.addOnPageChangeListener(this);
        }

        @Override
        void bindUser(HomePageUser user) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * The looping adapter's position is mapped back to a real banner index so the indicator
         * moves within the actual banner count.
         */
        @Override
        public void onPageSelected(int position) {
            // This relies on bindAdapter having attached a LoopPagerAdapter to the pager before
            // any page is selected.
            LoopPagerAdapter adapter = pager.getTransformAdapter();
            indicator.playTo(adapter.toRealPosition(position));
        }

        void setTransformListener(TransformViewPager.ClickDetector clickDetector) {
            pager.setTransformItemHelper(clickDetector);
        }

        /**
         * The indicator count is set from the real banner count before the adapter is attached, so
         * the first page selection has enough indicator slots.
         */
        void bindAdapter(LoopPagerAdapter<BannerItem> pagerAdapter) {
            indicator.updateIndicatorCount(pagerAdapter.getRealCount());
            pagerAdapter.attachPager(pager);
        }
    }

    /**
     * The bind hooks are no-ops by default, so bindViewHolder can call both on every holder and
     * each subclass overrides only the one it uses.
     */
    public static class HomeViewHolder extends RecyclerView.ViewHolder {
        public HomeViewHolder(View itemView) {
            super(itemView);
        }

        void bindInformation(HomePageInformation information) {
        }

        void bindUser(HomePageUser user) {
        }
    }
}
