/*
 * Drives the home screen on TV-sized configurations: tab focus and page switching, header buttons,
 * content page sections loaded from the server, exit confirmation and the local relay proxies. Key
 * presses go through a shared Host, and focusTab waits out the tab switch delay before returning
 * that tab's page fragment. Section layouts are compared by listing the adapter's view types in
 * order. exits blocks System.exit with a temporary security manager so the exit path can be seen
 * without ending the run. tearDown finishes every started activity, which also closes the proxy
 * ports.
 */
package jobs;

import android.content.Intent;
import android.os.Process;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvelor.R;
import com.lanvelor.activity.*;
import com.lanvelor.adapter.*;
import com.lanvelor.dialog.ConfirmDialog;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.model.NewDramaInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.*;

import app.ui.fragment.*;
import launch.Host;
import standin.AppRunner;

import static java.nio.charset.StandardCharsets.UTF_8;
import static jobs.HomeTestSupport.*;
import static jobs.LiveTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class HomeJobsTest {

    private static final Host HOST = new Host();

    @After
    public void tearDown() {
        finishAll();
    }

    /** Focuses a tab and waits out the home's switch delay; returns its page. */
    @SuppressWarnings("unchecked")
    private static <T> T focusTab(NewVodHomeActivity home, int index) {
        RecyclerView tabs = home.findViewById(R.id.tabList);
        // Scrolls first so the tab's view exists before it is focused.
        tabs.scrollToPosition(index);
        idle();
        item(tabs, index).requestFocus();
        // 1100 ms is past the home's switch delay, so the pager has moved before the page is read.
        idleFor(1100);
        // Unchecked cast to the page type the caller expects; a wrong type fails where the caller
        // uses it.
        return (T) ((PageAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(index);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void j6_tabsSwitchPagesAndHeaderButtonsOpenScreens() {
        NewVodHomeActivity home = home();
        RecyclerView tabs = home.findViewById(R.id.tabList);
        ViewPager pager = home.findViewById(R.id.pager);
        PageAdapter pages = (PageAdapter) pager.getAdapter();
        assertEquals(home.getString(R.string.tab_live), ((TextView) item(tabs, 0)).getText().toString());
        // Page 0 is the recommend page, page 1 the channel page and page 15 the account page.
        assertTrue(pages.getItem(0) instanceof RecommendPage && pages.getItem(1) instanceof ChannelPage && pages.getItem(15) instanceof AccountFragment);
        // A page without data shows after 1 s; DOWN enters it, arrows stay in it, UP on its first row
        // (scrolled back to the top) leaves it.
        item(tabs, 2).requestFocus();
        // Right after focus the pager stays hidden until the delay has passed.
        assertEquals(View.GONE, pager.getVisibility());
        HomeContentFragment page = focusTab(home, 2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.tab_icon_cp135, shadowOf(((ImageView) home.findViewById(R.id.tabIcon)).getDrawable()).getCreatedFromResId());
        await("page 2 sections", () -> !page.isHeaderVisible());
        // After each of these keys, focus must still be inside the page.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP}) {
            HOST.press(key);
            assertNotNull(page.getView().findFocus());
        }
        HOST.press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(item(tabs, 2).isFocused());

        item(tabs, 0).performClick();
        assertEquals(FullScreenPlayerActivity.class.getName(), next(home));
        // Clicking the live tab opens the player and sets the recommend page's livePlayerOpened
        // flag; the page's live button opens it again.
        assertTrue(((RecommendPage) pages.getItem(0)).livePlayerOpened);
        pages.getItem(0).getView().findViewById(R.id.live_button).performClick();
        assertEquals(FullScreenPlayerActivity.class.getName(), next(home));
        item(tabs, 3).performClick();
        // Tab 3 opens a category screen with cpid 129.
        assertEquals(129, awaitNext(home).getIntExtra("cpid", 0));
        int[] buttons = {R.id.historyButton, R.id.favoriteButton, R.id.searchButton, R.id.contactButton};
        Class<?>[] screens = {NewHistoryActivity.class, NewFavoriteActivity.class, NewSearchActivity.class, ContactUsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(home));
        }
        home.findViewById(R.id.refreshButton).performClick();
        // The refresh button starts speech recognition with the standard recognize action.
        Intent listen = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());

        // RIGHT moves one tab per press while the bar scrolls, then on to the header buttons.
        for (int i = 3; i <= 16; i++) {
            // Focus was on tab 2, so press n lands on tab 2 + n; the fourteenth press, after tab
            // 15, moves on to the search button.
            HOST.press(KeyEvent.KEYCODE_DPAD_RIGHT);
            idleFor(1100);
            assertTrue("tab " + i, i < 16 ? item(tabs, i).isFocused() : home.findViewById(R.id.searchButton).isFocused());
        }

        // BACK asks before leaving: cancel keeps the app, confirm tears down and exits.
        HOST.press(KeyEvent.KEYCODE_BACK);
        // BACK must open a ConfirmDialog, with its cancel button focused.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.confirm_no).isFocused());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_no).performClick();
        idle();
        assertFalse(dialog.isShowing() || home.isFinishing());
        HOST.press(KeyEvent.KEYCODE_BACK);
        assertTrue(dialog.isShowing());
        // Confirming calls System.exit and kills the process; exits turns the exit call into a
        // caught exception.
        assertTrue(exits(() -> dialog.findViewById(R.id.confirm_yes).performClick()));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Whether the action calls System.exit (blocked). */
    @SuppressWarnings("removal")
    private static boolean exits(Runnable action) {
        // Saves the current manager so finally puts it back however the action ends.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the rest of the run working under the
            // temporary manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Blocking exit turns the call into an exception that reaches the catch below.
                throw new SecurityException();
            }
        });
        try {
            action.run();
            // Idling runs work posted by the action, so an exit from a posted task is caught too.
            idle();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static List<Integer> types(HomeContentFragment page) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) page.getView().findViewById(R.id.recycler_view)).getAdapter();
        List<Integer> types = new ArrayList<>();
        // A missing adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) types.add(adapter.getItemViewType(i));
        return types;
    }

    @Test
    public void j7_contentPageShowsServerSectionsAndOpensPlayer() throws Exception {
        NewVodHomeActivity home = home();
        HomeContentFragment page = focusTab(home, 2);
        await("cpid 135 sections", () -> !page.isHeaderVisible());
        int grid = GridAdapter.VIEW_TYPE, latest = SectionAdapter.VIEW_TYPE, cate = ListAdapter.VIEW_TYPE, title = ChannelAdapter.VIEW_TYPE;
        int head = PosterAdapter.VIEW_TYPE_HEADER, poster = PosterAdapter.VIEW_TYPE_ITEM;
        // Expected row types for cpid 135: two grid rows, three latest rows, two category rows,
        // then two titled groups, each with a poster header and two posters, 15 in all.
        assertEquals(Arrays.asList(grid, grid, latest, latest, latest, cate, cate, title, head, poster, poster, title, head, poster, poster), types(page));
        // A view made again, as a pager does, is filled again.
        home.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        await("cpid 135 sections again", () -> types(page).size() == 15);

        // Focus past the first rows hides the tab bar; BACK brings it and the tab back.
        RecyclerView list = page.getView().findViewById(R.id.recycler_view), tabs = home.findViewById(R.id.tabList);
        // Row 6 is past the first rows, so focusing it hides the tab bar.
        item(list, 6).requestFocus();
        idleFor(200);
        assertEquals(View.GONE, tabs.getVisibility());
        HOST.press(KeyEvent.KEYCODE_BACK);
        idleFor(200);
        assertTrue(tabs.getVisibility() == View.VISIBLE && item(tabs, 2).isFocused());

        // Row 0 must be focusable and handle the click.
        assertTrue(item(list, 0).isFocusable() && item(list, 0).performClick());
        Intent play = awaitNext(home);
        assertEquals(VodPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("101", play.<NewDramaInfo>getParcelableExtra("dramaInfo").getContentId());
        assertTrue(play.<DramaDetailBean.VideoInfosDTO>getParcelableExtra("videoInfo").getP2purl().endsWith("/vod/s1e1.m3u8"));
        assertEquals(2, play.getParcelableArrayListExtra("series_season").size());

        // cpid 227 (tab 11; and 147) gets card grids instead of poster grids.
        HomeContentFragment cards = focusTab(home, 11);
        // Same row scheme as cpid 135, but each titled group has a card header and cards, and
        // there are fewer rows of each kind.
        await("cpid 227 sections", () -> !cards.isHeaderVisible());
        int card = CardAdapter.VIEW_TYPE_ITEM, cardHead = CardAdapter.VIEW_TYPE_HEADER;
        assertEquals(Arrays.asList(grid, latest, latest, cate, cate, title, cardHead, card, card, title, cardHead, card), types(cards));

        // A failed request (cpid 232 unknown) leaves the loading header, until the page is shown again.
        File catalog = new File(AppRunner.server().data(), "vod/catalog.json");
        // Renaming the 232 key in the catalog makes the server fail that request; finally writes
        // the original text back.
        String data = new String(Files.readAllBytes(catalog.toPath()), UTF_8);
        Files.write(catalog.toPath(), data.replace("\"232\":", "\"x232\":").getBytes(UTF_8));
        try {
            long before = posts("getFilterDetail");
            HomeContentFragment failed = focusTab(home, 14);
            await("the cpid 232 request", () -> posts("getFilterDetail") > before);
            // The extra 300 ms and idle let the failed reply reach the page before it is checked.
            Thread.sleep(300);
            idle();
            assertTrue(failed.isHeaderVisible() && types(failed).isEmpty());
        } finally {
            Files.write(catalog.toPath(), data.getBytes(UTF_8));
        }
        // Leaving for tab 13 and returning to tab 14 sends a new request, which now succeeds.
        focusTab(home, 13);
        HomeContentFragment retried = focusTab(home, 14);
        await("cpid 232 sections", () -> !retried.isHeaderVisible());
    }

    /** A raw request to 127.0.0.1:port: the reply, or the error. */
    private static String send(int port, String request) {
        // Raw socket for absolute-URI proxy requests; readAllBytes returns only when the proxy
        // closes the connection.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write(request.getBytes(UTF_8));
            return new String(socket.getInputStream().readAllBytes(), UTF_8);
        } catch (IOException e) {
            // Errors come back as text, so a refused connection is a string the test can search.
            return e.toString();
        }
    }

    @Test
    public void j27_homeProxiesRelayRequests() {
        home();
        String get = "GET http://" + SERVER + "/vod/s1e1.m3u8 HTTP/1.1\r\nHost: " + SERVER + "\r\n\r\n";
        // Each of ports 5000 to 5005 must relay the playlist; await keeps retrying while a proxy
        // is still starting.
        for (int port = 5000; port <= 5005; port++) {
            final int p = port;
            await("proxy " + port, () -> send(p, get).contains("#EXTM3U"));
        }
        // A request body goes along.
        String reply = send(5000, "POST http://" + SERVER + "/video/api/searchDramas HTTP/1.1\r\n"
                + "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: 13\r\n\r\nkeyword=night");
        // Content-Length 13 matches the 13-byte body keyword=night, and the reply must hold the
        // search match.
        assertTrue(reply, reply.contains("Night Express"));
        finishAll(); // a closed home frees its ports
        assertTrue(send(5000, get).contains("Connection refused"));
    }
}
