/*
 * Runs the live player on the server's channels, using LiveTestSupport's helpers to open it, press
 * keys, read texts and find menus and dialogs. The tests cover guide display and play errors, and
 * switching by arrows, digits and DEL, with the last channel restored after reopening. They also
 * cover the channel menu with search and timeout, guide entries that replay or set reminders, and
 * the options dialog with favourite, feedback POST and player URL. The F8 info dialog and the F6
 * single-choice dialog are checked last. Timeouts and reminders fire only when idleFor moves
 * Robolectric's paused looper clock, so each wait is an explicit clock step.
 */
package jobs;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanvelor.R;
import com.lanvelor.activity.PlayBackActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.ChannelMenuDialog;
import com.lanvelor.dialog.ChannelOptionsDialog;
import com.lanvelor.dialog.FeedbackDialog2;
import com.lanvelor.dialog.PlayerDialog;
import com.lanvelor.dialog.SubscribeRemindDialog;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.FavoriteManager;
import com.lanvelor.util.PlayerMessages;
import com.lanvelor.util.PreferenceHelper;
import com.lanvelor.view.ChannelBar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import standin.AppRunner;
import standin.EpgRoutes;
import standin.OperatorServer;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The live player jobs J13-J15 and J18-J20 on the server's channels. */
@RunWith(AppRunner.class)
public class LiveJobsTest extends LiveTestSupport {

    @Test
    public void j13OpensDefaultChannelWithGuideAndShowsErrors() throws Exception {
        writeEpg("sport1", -30, 60, "Derby Live", "Studio Talk");
        open();
        await("the guide", () -> text(R.id.bar_current).contains("Derby Live"));
        assertEquals("103", text(R.id.bar_number));
        assertTrue(text(R.id.bar_next).contains("Studio Talk"));
        // The delta of 5 accepts progress from 45 to 55, leaving room for time passing while the
        // test runs.
        assertEquals(50, ((ProgressBar) player.findViewById(R.id.bar_progress)).getProgress(), 5);
        // The play type arrives after the guide, so it is awaited separately.
        await("the play info", () -> text(R.id.bar_play_type).endsWith("-hls"));

        key(KEYCODE_DPAD_DOWN);
        // The current-programme line is empty for 104, since this test wrote a guide for sport1
        // only.
        awaitChannel("104");
        assertEquals("Sport Two", text(R.id.bar_name));
        assertEquals("", text(R.id.bar_current));

        String gone = "http://" + SERVER.address() + "/live/gone.m3u8";
        // Both '#'-joined URLs point at the gone stream path, so the switch to 101 posted next
        // ends on the error layout.
        channel("101").setUrl(gone + "#" + gone);
        // The switch is posted as an EventBus event, not as a key press.
        EventBus.getDefault().post(new EventBusEvent("action_switch_channel", channel("101")));
        await("the error layout", () -> visible(R.id.error_layout));
        assertTrue(text(R.id.error_code).startsWith("errorCode:1001|101|1|2|"));
        // showedToast looks at every toast shown, so both messages must have appeared, in any
        // order.
        assertTrue(ShadowToast.showedToast(PlayerMessages.Toasts.forCode11) && ShadowToast.showedToast(PlayerMessages.Toasts.forCode13));
        assertEquals("101  News One", text(R.id.channel_info_text));
    }

    @Test
    public void j14SwitchesByArrowsNumbersAndDelAndRestores() {
        open();
        awaitChannel("103");
        key(KEYCODE_DPAD_UP);
        awaitChannel("104");
        ((ChannelBar) player.findViewById(R.id.channel_bar)).dismiss();
        key(KEYCODE_DPAD_DOWN);
        await("the guide refreshed", () -> visible(R.id.channel_bar));
        assertEquals("104", text(R.id.bar_number));
        key(KEYCODE_1);
        key(KEYCODE_0);
        key(KEYCODE_2);
        // Digits 1, 0, 2 build "102"; number and name show before the switch happens.
        assertEquals("102", text(R.id.switch_number));
        assertEquals("News Two", text(R.id.switch_name));
        awaitChannel("102");
        // DEL goes back to the channel before 102, which is 104.
        key(KEYCODE_DEL);
        awaitChannel("104");
        // The saved id is what the reopened player starts on, as the last await expects.
        assertEquals("104", new PreferenceHelper(player).getString("save_channel_id"));
        // The timer is fetched before the player closes so it can still be checked afterwards.
        Timer countdown = TimeshiftSupport.get(player, "countdownTimer");
        finishAll();
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
        // destroying the player cancelled it.
        assertThrows(IllegalStateException.class, () -> countdown.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1)); // the closed player's countdown has stopped
        open();
        awaitChannel("104");
    }

    @Test
    public void j15MenuPicksSearchesTimesOutClosesOnBack() {
        open();
        DialogFragment menu = menu();
        // The menu fragment already exists, hidden, right after open; CENTER shows it.
        assertTrue(menu.isHidden() && !menu.getDialog().isShowing());
        key(KEYCODE_DPAD_CENTER);
        assertTrue(!menu.isHidden() && menu.getDialog().isShowing());
        ListView cates = menu.getDialog().findViewById(R.id.menu_categories);
        assertEquals("Favourites", cates.getItemAtPosition(1));
        ListView channels = menu.getDialog().findViewById(R.id.menu_channels);
        assertEquals("103  Sport One", channels.getItemAtPosition(0));
        // Position and id 1 pick the second channel, 104.
        channels.performItemClick(null, 1, 1);
        awaitChannel("104");

        // The search for "news" leaves two channels in the same list.
        player.showSearchMenu("news");
        idle();
        assertEquals(2, channels.getCount());
        assertEquals("102  News Two", channels.getItemAtPosition(1));
        // The menu outlasts 6 s, a typed space and 6 s more; after 11 s further, menu() returns a
        // new instance that is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ((EditText) menu.getDialog().findViewById(R.id.menu_search)).append(" ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertSame(menu, menu());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNotSame(menu, menu());
        assertTrue(menu().isHidden());

        key(KEYCODE_DPAD_CENTER);
        // The reopened menu has position 1 checked, the channel picked earlier.
        assertEquals(1, ((ListView) menu().getDialog().findViewById(R.id.menu_channels)).getCheckedItemPosition());
        // BACK sent to the dialog only hides the menu; the next BACK to the player finishes it.
        menu().getDialog().dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_BACK));
        idle();
        assertTrue(menu().isHidden());
        assertFalse(player.isFinishing());
        key(KEYCODE_BACK);
        assertTrue(player.isFinishing());
    }

    @Test
    public void j18GuideReplaysPastRemindsAtStartConfirmOrCancel() throws Exception {
        writeEpg("sport1", -58, 30, "Old Show", "Now Show", "Next Show", "Later Show");
        open();
        key(KEYCODE_DPAD_CENTER);
        ListView epg = menu().getDialog().findViewById(R.id.menu_epg);
        // The menu's guide fills in after the dialog opens, so its four entries are awaited.
        await("the menu's guide", () -> epg.getCount() == 4);
        epg.performItemClick(null, 2, 2);
        epg.performItemClick(null, 3, 3);
        // After clicks on entries 2 and 3, entry 3 is marked as a reminder.
        assertTrue(epg.getItemAtPosition(3).toString().contains("[Reminder set]"));
        epg.performItemClick(null, 0, 0);
        // The past programme's start is read at once, without an await.
        assertEquals(PlayBackActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        key(KEYCODE_DPAD_DOWN);
        awaitChannel("104");

        // Three minutes of looper time bring a reminder due while on 104; its OK switches to 103.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        SubscribeRemindDialog remind = dialog(SubscribeRemindDialog.class);
        remind.findViewById(R.id.prompt_ok).performClick();
        awaitChannel("103");

        key(KEYCODE_DPAD_DOWN);
        awaitChannel("104");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        // After 30 more minutes on 104, the same dialog object is showing again; cancel keeps the
        // channel.
        assertTrue(remind.isShowing());
        remind.findViewById(R.id.prompt_cancel).performClick();
        idle();
        assertEquals("104", text(R.id.bar_number));
    }

    @Test
    public void j19FavouriteFeedbackSettingsPlayerUrl() throws Exception {
        open();
        key(KEYCODE_MENU);
        ChannelOptionsDialog options = dialog(ChannelOptionsDialog.class);
        options.findViewById(R.id.ll_favorite).performClick();
        assertTrue(FavoriteManager.isFavorite("Sport One"));
        assertTrue(player.getSharedPreferences("FavoriteSet", Context.MODE_PRIVATE)
                .getStringSet("isFavoriteChannel", null).contains("Sport One"));
        // Added to the favourites category with classifyId set to that category's id.
        assertEquals(AppConstants.CateIds.favoriteCateId,
                MyApplication.cateChannelMap.get(AppConstants.CateIds.favoriteCateId).get(0).getClassifyId());
        ImageView icon = options.findViewById(R.id.menu_favorite);
        assertEquals(R.drawable.ic_fav_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A second click removes it and empties the favourites category.
        options.findViewById(R.id.ll_favorite).performClick();
        assertFalse(FavoriteManager.isFavorite("Sport One"));
        assertTrue(MyApplication.cateChannelMap.get(AppConstants.CateIds.favoriteCateId).isEmpty());

        options.findViewById(R.id.ll_feedback).performClick();
        FeedbackDialog2 feedback = dialog(FeedbackDialog2.class);
        GridView grid = feedback.findViewById(R.id.gridview);
        // Calling the listener directly selects grid item 5, which the POST reports as exceptionId
        // "6".
        grid.getOnItemSelectedListener().onItemSelected(grid, null, 5, 5);
        EditText text = feedback.findViewById(R.id.feedback_input);
        assertTrue(text.isShown());
        text.setText("picture is green");
        // Counted first, so the POST read below is the one the send button makes.
        int posts = SERVER.posts.size();
        feedback.findViewById(R.id.menu_send).performClick();
        await("the feedback POST", () -> SERVER.posts.size() > posts);
        OperatorServer.Request post = SERVER.posts.get(posts);
        assertEquals("/feedback", post.path);
        // The request's JSONObject parameter is decrypted before its fields are read.
        JSONObject sent = new JSONObject(EpgRoutes.decrypt(post.param("JSONObject"), "YOUR_16_CHAR_KEY"));
        assertEquals("6", sent.getString("exceptionId"));
        assertEquals("picture is green", sent.getString("text"));
        assertEquals("103", sent.getString("programId"));
        assertEquals("Sport One", sent.getString("programName"));
        assertEquals("0", sent.getString("pathPos"));

        key(KEYCODE_MENU);
        // Full screen opens the channel menu, which is dismissed so the next MENU key opens the
        // options again.
        dialog(ChannelOptionsDialog.class).findViewById(R.id.ll_FullScr).performClick();
        dialog(ChannelMenuDialog.class).dismiss();

        key(KEYCODE_MENU);
        dialog(ChannelOptionsDialog.class).findViewById(R.id.ll_player).performClick();
        PlayerDialog url = dialog(PlayerDialog.class);
        EditText input = url.findViewById(R.id.prompt_input);
        // The URL prompt is prefilled with the current channel's URL.
        assertEquals(channel("103").getUrl(), input.getText().toString());
        input.setText("http://" + SERVER.address() + "/live/gone.m3u8");
        url.findViewById(R.id.prompt_ok).performClick();
        await("the chosen URL failing", () -> visible(R.id.error_layout));
        // Playing the typed URL fails on channel 103 this time.
        assertTrue(text(R.id.error_code).startsWith("errorCode:1001|103|0|1|"));
    }

    @Test
    public void j20ChannelInfoAndSingleChoice() {
        open();
        key(KEYCODE_F8);
        // F8 shows channel info for the current channel, 103.
        assertTrue(shadowOf(dialog(AlertDialog.class)).getMessage().toString().contains("Number: 103"));
        key(KEYCODE_F6);
        ListView list = dialog(AlertDialog.class).getListView();
        // F6 opens a single-choice list with position 0 checked.
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 1, 1);
        // Picking position 1 stores "en-US" as the speech recognition language.
        assertEquals("en-US", new PreferenceHelper(player).getString("speech_recognition_language"));
        key(KEYCODE_F6);
        // Reopening selects the stored choice, position 1.
        assertEquals(1, dialog(AlertDialog.class).getListView().getSelectedItemPosition());
    }
}
