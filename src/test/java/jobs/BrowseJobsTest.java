/*
 * Checks the browse screens on a 1280x720 dp configuration: category, search, history, favourites,
 * the home's channel page and the contact page. Each test starts a screen through the shared
 * helpers and waits for server data to fill its list. It then clicks an item and checks either the
 * player intent that results or the preferences it saved. play links these steps by waiting for a
 * title at a position, clicking it and returning the VOD player intent, from which drama reads the
 * content id. tearDown finishes every started activity.
 */
package jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvelor.R;
import com.lanvelor.activity.*;
import com.lanvelor.adapter.PageAdapter;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.util.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import core.app.data.DramaHistoryManager;
import standin.AppRunner;

import static jobs.HomeTestSupport.*;
import static jobs.LiveTestSupport.await;
import static org.junit.Assert.*;

@RunWith(AppRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class BrowseJobsTest {

    @After
    public void tearDown() {
        finishAll();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.list_items);
    }

    private static String text(RecyclerView list, int position) {
        View view = item(list, position);
        // An item is either a plain TextView or a tile holding tile_title; a position not yet laid
        // out reads as empty, so awaits keep polling.
        return view == null ? "" : ((TextView) (view instanceof TextView ? view : view.findViewById(R.id.tile_title))).getText().toString();
    }

    /** Clicks the item once it shows the title; returns the player start. */
    private static Intent play(Activity activity, int position, String title) {
        // contains, not equals, so a title shown with extra text still matches.
        await(title, () -> text(list(activity), position).contains(title));
        item(list(activity), position).performClick();
        Intent play = awaitNext(activity);
        assertEquals(VodPlayerActivity.class.getName(), play.getComponent().getClassName());
        return play;
    }

    private static String drama(Intent play) {
        return play.<NewDramaInfo>getParcelableExtra("dramaInfo").getContentId();
    }

    @Test
    public void j8_categoryShowsItsDramasAndOpensPlayer() {
        NewCategoryActivity category = start(NewCategoryActivity.class, new Intent().putExtra("cpid", 1));
        // Item 1 of cpid 1 must open drama 103; the list holds exactly two dramas.
        assertEquals("103", drama(play(category, 1, "Night Express")));
        assertEquals("Drama", ((TextView) category.findViewById(R.id.list_title)).getText().toString());
        assertEquals(2, list(category).getAdapter().getItemCount());
    }

    @Test
    public void j9_searchAsksServerForTypedVoiceAndCalledText() {
        // Counts searchDramas posts to the server. The voice text from the intent, the typed text
        // and "mountain" make three, and the blank query must send none, hence before + 3.
        long before = posts("searchDramas");
        NewSearchActivity search = start(NewSearchActivity.class, new Intent().putExtra("voice_search_content", "harbour"));
        await("the voice search", () -> text(list(search), 0).equals("Harbour Lights"));
        EditText input = search.findViewById(R.id.search_input);
        input.setText("night");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await("the typed search", () -> text(list(search), 0).equals("Night Express"));
        search.search("  ");
        search.search("mountain");
        assertEquals("102", drama(play(search, 0, "Mountain Road")));
        assertEquals(before + 3, posts("searchDramas"));
    }

    @Test
    public void j10_historyResumesSavedEpisode() {
        DramaHistory saved = new DramaHistory();
        saved.setDramaid("101");
        saved.setDramaname("Harbour Lights");
        saved.setSeason(1);
        saved.setNum(2);
        DramaHistoryManager.getInstance().saveHistory(saved);
        NewHistoryActivity history = start(NewHistoryActivity.class, null);
        // The saved entry need not be the first row, so rows are scanned until its title appears.
        int row = 0;
        while (!text(list(history), row).contains("Harbour Lights")) row++;
        Intent play = play(history, row, "Harbour Lights");
        assertEquals("101", drama(play));
        // The player starts at the saved episode 2 and gets one series_season entry.
        assertEquals(2, play.<DramaDetailBean.VideoInfosDTO>getParcelableExtra("videoInfo").getEpisode());
        assertEquals(1, play.getParcelableArrayListExtra("series_season").size()); // the list from the resumed episode on
    }

    @Test
    public void j11_favouritesAndChannelPageOpenLivePlayerOnChannel() {
        // Loads the channel data that the favourites screen and the channel page read.
        channels();
        NewFavoriteActivity favorites = start(NewFavoriteActivity.class, null);
        assertEquals("Sport Two", text(list(favorites), 0));
        item(list(favorites), 0).performClick();
        assertEquals(FullScreenPlayerActivity.class.getName(), next(favorites));
        PreferenceHelper prefs = new PreferenceHelper(favorites);
        // Opening a favourite saves classify id -2 and channel id 104, read back together as one
        // string.
        assertEquals("-2/104", prefs.getString("save_classify_id") + "/" + prefs.getString("save_channel_id"));

        // The home's channel page lists the open categories only.
        NewVodHomeActivity home = home();
        // Focusing tab 1 switches the pager to the channel page, whose view is then read from the
        // adapter.
        item(home.findViewById(R.id.tabList), 1).requestFocus();
        idle();
        View page = ((PageAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(1).getView();
        RecyclerView channels = page.findViewById(R.id.channel_list);
        // Only one category is listed, and its first channel is Sport One.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.category_list)).getAdapter().getItemCount());
        assertEquals("Sport One", text(channels, 0));
        item(channels, 0).performClick();
        assertEquals(FullScreenPlayerActivity.class.getName(), next(home));
        // Opening a channel from the home's page saves its category 2, name and id 103 instead of
        // the favourites values.
        assertEquals("2/Sport One/103", prefs.getString("save_classify_id") + "/" + prefs.getString("save_channel_name")
                + "/" + prefs.getString("save_channel_id"));
    }

    @Test
    public void j12_contactShowsShareQrCode() {
        ContactUsActivity contact = start(ContactUsActivity.class, null);
        ImageView qr = contact.findViewById(R.id.share_link_qr_code);
        // The QR image appears later, so the test waits for a bitmap drawable.
        await("the QR image", () -> qr.getDrawable() instanceof BitmapDrawable);
    }
}
