/*
 * Robolectric tests cover the user screens reached from the main screen: the mine tab, another
 * user's profile, the own profile header, fans and follow lists, the relation list, avatar upload,
 * and messages. Each test starts as UserProfileTabsTest does: StubBackend resets state, the user
 * is cleared, and the test waits for the config. Afterwards, AccountTest's main screens are
 * closed. Data is set up through the app's own API services after StubBackend.signIn, with users
 * switched by signing in with other numbers, and then the screens are checked by their visible
 * texts. The static helpers walk view trees depth first to collect texts, find views by class,
 * find list rows, and match drawables.
 */
package com.velberix.island;

import static com.velberix.island.AccountTest.account;
import static com.velberix.island.AccountTest.idle;
import static com.velberix.island.AccountTest.opened;
import static com.velberix.island.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import com.galbelix.account.AccountManager;
import com.galbelix.commonbase.account.AppPrefs;
import com.galbelix.commonbase.activity.ConfigManager;
import com.velberix.island.feed.comment.CommentApi;
import com.velberix.island.home.activity.MainActivity;
import com.velberix.island.home.view.TabContentLayout;
import com.velberix.island.setting.activity.SettingActivity;
import com.velberix.island.user.R;
import com.velberix.island.user.activity.MessageListActivity;
import com.velberix.island.user.activity.UserActivity;
import com.velberix.island.user.activity.UserAvatarActivity;
import com.velberix.island.user.activity.UserFansActivity;
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerView;
import com.galbelix.feedlist.common_recycler_layout.LoadMoreFooterView;
import com.velberix.island.user.activity.UserRelationListActivity;
import com.velberix.island.user.export.model.UserInfo;
import androidx.recyclerview.widget.RecyclerView;
import com.velberix.island.user.activity.UserFollowListActivity;
import com.velberix.island.user.fragment.UserFragment;
import com.galbelix.commonres.widget.FocusView;
import com.velberix.island.user.net_service.UserFeedService;
import com.sankuai.waimai.router.common.DefaultUriRequest;
import androidx.viewpager.widget.ViewPager;
import org.robolectric.RuntimeEnvironment;
import com.velberix.island.user.fragment.MessageCommentLikedFragment;
import com.velberix.island.user.fragment.MineFragment;
import com.velberix.island.user.fragment.UserIslandListFragment;
import com.velberix.island.user.viewmodels.MineMessageViewModel;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The user jobs from the app's start: the mine tab, profiles, avatar, fans and follow lists, messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class UserTest {

    @Before
    public void freshApp() {
        StubBackend.pointAppAtIt();
        AppPrefs.INSTANCE.markProtocolDialogShown();
        AccountManager.getInstance().setUser(null);
        ConfigManager.INSTANCE.fetchConfig();
        waitFor("the config", () -> AppPrefs.getUserNameLenLimit() < Integer.MAX_VALUE);
    }

    @After
    public void closeScreens() {
        // Main screens opened through AccountTest are destroyed here so their pending work ends
        // with this test.
        AccountTest.closeMainScreens();
    }

    static String comment(String videoId, String replyTo, String text) {
        // Posts a comment as the signed-in user and returns the server's new comment id. replyTo
        // carries the id of the comment being answered.
        return CommentApi.Companion.getService().postComment(videoId, replyTo, text).blockingFirst().getData().getCommentId();
    }

    /** Visible texts under a view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE drops its whole subtree, so text in hidden rows or gone views
        // never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            // Buttons and EditTexts are TextViews too, so their texts are collected as well.
            // Parents come before their children in the result.
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The image view under root showing this drawable. */
    static ImageView showing(ViewGroup root, int drawable) {
        // Drawables are compared by constant state, which drawables loaded from the same resource
        // share. A mutated drawable gets its own state and would not match.
        Drawable.ConstantState wanted = ContextCompat.getDrawable(root.getContext(), drawable).getConstantState();
        // Only the direct children of root are searched, not deeper levels.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    && wanted.equals(((ImageView) child).getDrawable().getConstantState())) {
                return (ImageView) child;
            }
        }
        throw new AssertionError("no image view shows drawable " + drawable);
    }

    @Test
    public void mineTabShowsTheProfileMessageCountsAndSettings() {
        String me = "13977300001";
        StubBackend.signIn(me);
        String mine = comment("v2", "", "mine-tab comment");
        StubBackend.signIn("13977300002");
        // A second user replies to the first user's comment on v2, then the first user signs back
        // in, so exactly one reply is waiting to be counted.
        comment("v2", mine, "mine-tab reply");
        StubBackend.signIn(me);

        MainActivity main = AccountTest.tapMineTab();
        TabContentLayout content = main.findViewById(com.velberix.island.home.R.id.fl_container);
        assertTrue(String.valueOf(content.getCurrentFragment()), content.getCurrentFragment() instanceof MineFragment);
        MineFragment page = (MineFragment) content.getCurrentFragment();
        View view = page.requireView();
        String nickname = account().getUser().getNickname();
        // The name only appears after the profile request, and it is compared with the nickname
        // the account stored at sign-in.
        waitFor("the name", () -> nickname.equals(((TextView) view.findViewById(R.id.tv_name)).getText().toString()));
        // The view model is scoped to main, so this provider returns the instance any other holder
        // with main as owner gets.
        MineMessageViewModel counts = new ViewModelProvider(main).get(MineMessageViewModel.class);
        // Integer.valueOf(1).equals tolerates the null value the LiveData holds before the count
        // arrives.
        waitFor("the counts", () -> Integer.valueOf(1).equals(counts.getCommentCount().getValue()));
        assertTrue(texts(view).toString(), texts(view).contains("1"));

        // The settings and message icons are found by drawable among rootView's direct children.
        showing(page.rootView, R.drawable.ic_user_setting).performClick();
        assertNotNull(opened(SettingActivity.class));
        showing(page.rootView, R.drawable.ic_user_message).performClick();
        MessageListActivity messages = opened(MessageListActivity.class);
        // The reply count reaches the message list as the reply_num extra, and 0 is returned when
        // the extra is missing.
        assertEquals(1, messages.getIntent().getIntExtra("reply_num", 0));
    }

    static long serverFans(String userId) {
        return UserFeedService.Companion.getService().getUserInfo(userId).blockingFirst().getData().getFansCnt();
    }

    static <T extends View> T find(View root, Class<T> cls) {
        // The search is depth first with root checked first, and it returns the first match in
        // child order, or null.
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static UserFragment profileOf(String userId) {
        new DefaultUriRequest(RuntimeEnvironment.getApplication(), "/user").putExtra("userId", userId).start();
        UserActivity activity = opened(UserActivity.class);
        return (UserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void profileOfAnotherUserFollowsAndListsWorksAndCollections() {
        StubBackend.signIn("13977300011");
        // The island is followed first so that the islands page of the follow list has a row later
        // on.
        UserFeedService.Companion.getService().islandFollow("t3", "旅行岛", true).blockingFirst();
        // The count is read before the profile opens so the expected texts follow from it: with 5
        // fans the wait is for "5 ", and after the follow for "6 ".
        long fans = serverFans("10001");
        UserFragment page = profileOf("10001");
        View view = page.requireView();
        TextView fansText = view.findViewById(R.id.tv_fans);
        waitFor("the fans count", () -> fansText.getText().toString().startsWith(fans + " "));
        waitFor("the works", () -> texts(view).contains("码头的橘猫又来要鱼了") && texts(view).contains("渡轮上的云"));

        find(view, FocusView.class).performClick();
        waitFor("the new fans count", () -> fansText.getText().toString().startsWith((fans + 1) + " "));
        assertEquals(fans + 1, serverFans("10001"));

        // the collection tab of this user
        ViewPager pager = view.findViewById(R.id.view_pager);
        // Another user's profile has two pages, works and collection.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        waitFor("the collection", () -> texts(view).contains("凌晨四点的海鲜市场"));

        // my follow list, from my own page, now lists them
        MainActivity main = AccountTest.tapMineTab();
        MineFragment mine = (MineFragment) ((TabContentLayout) main.findViewById(com.velberix.island.home.R.id.fl_container)).getCurrentFragment();
        mine.requireView().findViewById(R.id.tv_follow).performClick();
        UserFollowListActivity follows = opened(UserFollowListActivity.class);
        waitFor("the follow list", () -> texts(follows.getWindow().getDecorView()).contains("阿岛"));
        // rowsAtTheEnd scrolls the follow list to its end. Exactly one row means the list holds
        // only the user just followed.
        assertEquals(1, rowsAtTheEnd(follows.getWindow().getDecorView()));
        // and its islands page the island I follow
        ((ViewPager) follows.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The fragments are searched on every poll, because the ViewPager may create the islands
        // page only after the switch.
        waitFor("the islands page", () -> {
            for (androidx.fragment.app.Fragment f : follows.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserIslandListFragment && f.getView() != null && rowOf(f.getView(), "旅行岛") != null) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void ownProfilePageHeaderCollapses() {
        String me = StubBackend.signIn("13977300071");
        UserFragment page = profileOf(me);
        View view = page.requireView();
        // getMUserInfo becomes non-null once the profile has loaded, so the header has its final
        // size before it collapses.
        waitFor("the profile", () -> page.getMUserInfo() != null);
        com.google.android.material.appbar.AppBarLayout bar = view.findViewById(R.id.app_bar_layout);
        // Without animation, one idle applies the collapse.
        bar.setExpanded(false, false);
        idle();
        assertTrue(bar.getTotalScrollRange() > 0);
        // Fully collapsed, the bar sits its whole scroll range above the top: a range of 300 px
        // gives a top of -300.
        assertEquals(-bar.getTotalScrollRange(), bar.getTop());
    }

    /** The list row (under root) whose texts include this name. */
    static View rowOf(View root, String name) {
        RecyclerView list = find(root, RecyclerView.class);
        // A missing list ends the loop through its condition, and the method returns null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Scrolls the first list under root on, as a finger would, until its footer tells there is no more; gives its rows. */
    static int rowsAtTheEnd(View root) {
        CommonRecyclerView list = find(root, CommonRecyclerView.class);
        waitFor("the end of the list", () -> {
            // Each poll scrolls by one list height and runs 500 ms of looper time, so the next
            // page can load and bind before the footer is read.
            list.smoothScrollBy(0, list.getHeight());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            LoadMoreFooterView footer = find(list, LoadMoreFooterView.class);
            // The wait ends only when the footer reaches FooterState.full. A footer that never
            // reaches it makes waitFor fail.
            return footer != null && footer.getStatus() == LoadMoreFooterView.FooterState.full;
        });
        // This counts the adapter's data items, not the laid-out rows, so rows off screen count
        // too.
        return list.getCommonAdapter().getDataItemCount();
    }

    static boolean followedByMe(String userId) {
        return UserFeedService.Companion.getService().getUserInfo(userId).blockingFirst().getData().getFollowedBy();
    }

    @Test
    public void fansListPagesAndFollowsFromARow() {
        String star = StubBackend.signIn("13977300060");
        for (int i = 1; i <= 11; i++) {
            // %02d pads i to two digits, so the fans sign in as 13977300101 through 13977300111.
            StubBackend.signIn(String.format("139773001%02d", i));
            UserFeedService.Companion.getService().follow(star).blockingFirst();
        }
        // A third user, neither the star nor a fan, views the list so that each fan row still
        // offers a follow.
        StubBackend.signIn("13977300021");
        UserFragment page = profileOf(star);
        TextView fansText = page.requireView().findViewById(R.id.tv_fans);
        waitFor("the profile", () -> fansText.getText().toString().startsWith("11 "));
        fansText.performClick();
        UserFansActivity fans = opened(UserFansActivity.class);
        RecyclerView list = find(fans.getWindow().getDecorView(), RecyclerView.class);
        // the server pages by 10: the eleventh fan comes with the next page, as the list scrolls on, and each fan once
        assertEquals(11, rowsAtTheEnd(fans.getWindow().getDecorView()));
        // The list goes back to the top so position 0 has a view holder.
        // findViewHolderForAdapterPosition gives null for positions not laid out.
        list.scrollToPosition(0);
        idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
        // The first user id on the server's first page is taken as row 0's user, which relies on
        // the list keeping the server's order.
        String userId = UserFeedService.Companion.getService().getFansList(star, null).blockingFirst().getData().getUserList().get(0).getUserId();
        assertTrue(name, name.startsWith("岛民"));
        assertFalse(followedByMe(userId));
        row.findViewById(R.id.btn_follow).performClick();
        waitFor("the follow", () -> followedByMe(userId));
    }

    @Test
    public void relationListScreenShowsFollowsAndFans() {
        StubBackend.signIn("13977300031");
        MainActivity main = AccountTest.mainScreen();
        UserInfo user = UserFeedService.Companion.getService().getUserInfo("10001").blockingFirst().getData();
        // The relation list is started with the full user object and a title string. Finding a row
        // shows the fans page loaded.
        UserRelationListActivity.Companion.start(main, user, "粉丝");
        UserRelationListActivity screen = opened(UserRelationListActivity.class);
        View root = screen.getWindow().getDecorView();
        waitFor("the fans page", () -> rowOf(root, "山海") != null);
    }

    @Test
    public void avatarScreenOfTheOwnProfileUploadsAPickedCrop() throws Exception {
        String me = StubBackend.signIn("13977300041");
        MainActivity main = AccountTest.tapMineTab();
        MineFragment mine = (MineFragment) ((TabContentLayout) main.findViewById(com.velberix.island.home.R.id.fl_container)).getCurrentFragment();
        // the photo opens the avatar editable once the profile from the server is shown
        waitFor("the profile", () -> mine.getMUserInfo() != null && mine.getMUserInfo().isEditEnabled("icon"));
        mine.requireView().findViewById(R.id.iv_user_photo).performClick();
        UserAvatarActivity avatar = opened(UserAvatarActivity.class);
        assertNotNull(avatar.findViewById(R.id.iv_avatar));
        assertEquals(View.VISIBLE, avatar.findViewById(R.id.tv_update_avatar).getVisibility());

        // pick a picture, then the crop app writes its output where it was asked to
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        avatar.findViewById(R.id.tv_update_avatar).performClick();
        // started consumes every start up to and including the PICK, so the search for the CROP
        // below begins after it.
        Intent pick = started("android.intent.action.PICK");
        File picked = new File(avatar.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers to the screen's onActivityResult as if the picker had answered
        // with the file's Uri.
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = started("com.android.camera.action.CROP");
        // The crop output is written under external cache at avatar_file/user_icon.jpg before the
        // result arrives. This assumes the avatar screen already created that directory, or the
        // stream throws.
        try (FileOutputStream out = new FileOutputStream(new File(new File(avatar.getExternalCacheDir(), "avatar_file"), "user_icon.jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the screen has to take the cropped image from the file
        // written above.
        shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, null);
        // The screen finishes once the upload is done, so finishing ends the wait.
        waitFor("the upload", avatar::isFinishing);
        String icon = UserFeedService.Companion.getService().getUserInfo(me).blockingFirst().getData().getHeadIcon();
        // The server's head icon for this user must contain "avatar-", the user id and a dash,
        // which ties the upload to the signed-in user.
        assertTrue(icon, icon.contains("avatar-" + me + "-"));
    }

    /** The app's next start with this action, in the order they were made (others passed over). */
    static Intent started(String action) {
        // Idling first records starts that are still posted to the looper. Starts with other
        // actions are consumed and lost to later calls.
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError(action + " was not started");
    }

    @Test
    public void messagesListAReplyAndALikeOfTheUsersVideo() {
        StubBackend.signIn("13977300051");
        String fan = account().getUser().getNickname();
        comment("v6", "", "a reply for 阿岛's ferry video");
        // The fan comments on v6 and likes it, and favoriteVideo is given the poster's id 10001
        // along with the video.
        com.velberix.island.feed.api.FeedApi.FeedApiProvider.getApi().favoriteVideo("v6", "10001", true).blockingFirst();
        StubBackend.signIn("13800000001"); // 阿岛, who posted v6
        new DefaultUriRequest(RuntimeEnvironment.getApplication(), "/message_list").start();
        MessageListActivity messages = opened(MessageListActivity.class);
        View root = messages.getWindow().getDecorView();
        waitFor("the reply", () -> rowOf(root, "a reply for 阿岛's ferry video") != null);
        // replying from the row goes through the feed's comment input
        rowOf(root, "a reply for 阿岛's ferry video").findViewById(R.id.tv_comment_reply).performClick();
        idle();
        // The reply input is the latest dialog; its input and post views come from the feed
        // module's resources.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(com.velberix.island.feed.R.id.et_input)).setText("thanks for watching");
        input.findViewById(com.velberix.island.feed.R.id.iv_post).performClick();
        // Success is recognised by the latest toast's exact text, so this wait depends on that
        // string.
        waitFor("the reply to be sent", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // the likes page lists the like
        ((ViewPager) messages.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitFor("the like", () -> {
            for (androidx.fragment.app.Fragment f : messages.getSupportFragmentManager().getFragments()) {
                if (f instanceof MessageCommentLikedFragment && f.getView() != null && rowOf(f.getView(), fan) != null) {
                    return true;
                }
            }
            return false;
        });
        // Back as the fan, whose replies from the server must now hold the poster's answer. The
        // data is serialised with Gson so the text can be searched without naming its fields.
        StubBackend.signIn("13977300051");
        assertTrue(new com.google.gson.Gson().toJson(UserFeedService.Companion.getService().getReply(null).blockingFirst().getData()).contains("thanks for watching"));
    }
}
