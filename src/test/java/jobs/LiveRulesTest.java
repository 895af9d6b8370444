/*
 * Checks the rules the live jobs rest on, driving the player with keys and the menu, and calling
 * EpgTimeUtil and EpgItem directly for the time rules. Number entry restarts after four digits,
 * and an unknown or locked number is refused with one message until the 18+ category is unlocked.
 * The guide tests set the JVM default zone to UTC, so the expected strings do not depend on the
 * machine. The cache test changes the guide file under an unchanged URL and expects the old guide
 * to be shown.
 */
package jobs;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvelor.R;
import com.lanvelor.dialog.NumberInputDialog;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.EpgTimeUtil;
import com.lanvelor.view.ChannelBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import standin.AppRunner;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the live jobs rest on: number entry and locked channels (the password prompt, J29), EPG times and zones, the EPG cache and its base. */
@RunWith(AppRunner.class)
public class LiveRulesTest extends LiveTestSupport {
    /**
     * Used as the device zone in the conversion checks.
     */
    private static final ZoneId UTC = ZoneId.of("UTC");

    private void type(String digits) {
        // KEYCODE_0 to KEYCODE_9 are consecutive, so '7' maps to KEYCODE_0 + 7.
        for (char c : digits.toCharArray()) key(KEYCODE_0 + (c - '0'));
    }

    /** Opens the menu's 18+ category with the password; the number of channels it then lists. */
    private int unlock(String password) {
        ListView cates = menu().getDialog().findViewById(R.id.menu_categories);
        // Position 4 of the category list is taken as the 18+ category.
        cates.performItemClick(null, 4, 4);
        NumberInputDialog input = dialog(NumberInputDialog.class);
        // The prompt stays idle for 12 s of looper time and must still accept input afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        ((EditText) input.findViewById(R.id.input_field)).setText(password);
        input.findViewById(R.id.confirm_button).performClick();
        idle();
        // Tests expect 0 while the category stays locked and 1 once it opens.
        return ((ListView) menu().getDialog().findViewById(R.id.menu_channels)).getCount();
    }

    @Test
    public void numberEntryStopsAtFourDigitsAndSkipsUnknownAndLockedChannelsUntilUnlocked() {
        open();
        awaitChannel("103");
        String none = player.getString(R.string.maxi_channel_number);
        // Worked example: "1234" fills the four digits, so "5" starts a new entry, and the name
        // shows the no-such-channel text.
        type("12345");
        assertEquals("5", text(R.id.switch_number));
        assertEquals(none, text(R.id.switch_name));
        await("the entry dropped", () -> text(R.id.switch_number).isEmpty());
        // Locked channel 105 gets the same refusal as an unknown number, and the channel stays
        // Sport One.
        type("105");
        assertEquals(none, text(R.id.switch_name));
        await("the entry dropped", () -> text(R.id.switch_number).isEmpty());
        assertEquals("Sport One", text(R.id.bar_name));

        key(KEYCODE_DPAD_CENTER);
        assertEquals(0, unlock("")); // no number: the prompt stays
        assertEquals(player.getString(R.string.please_check_your_input), ShadowToast.getTextOfLatestToast());
        // Closing the still-open prompt with no number shows the wrong-password toast.
        dialog(NumberInputDialog.class).dismiss(); // closed without a number: a wrong password
        idle();
        assertEquals(player.getString(R.string.live_wrong_password), ShadowToast.getTextOfLatestToast());
        // The right password lists the category's one channel, and typing 105 then switches to it.
        assertEquals(1, unlock("1234"));
        type("105");
        awaitChannel("105");
    }

    @Test
    public void epgTimesMoveFromTheChannelZoneAndReadBackAsInstants() {
        TimeZone.setDefault(TimeZone.getTimeZone(UTC));
        // Classify "124" maps to Asia/Shanghai; "1" gives UTC, which is the default zone set
        // above.
        ZoneId china = EpgTimeUtil.channelZone("news2", "124");
        assertEquals(ZoneId.of("Asia/Shanghai"), china);
        assertEquals(UTC, EpgTimeUtil.channelZone("news2", "1"));
        // Worked example: 01:00 UTC is 09:00 in Shanghai, which is UTC+8.
        assertEquals("20240301 09:00", EpgTimeUtil.convertZone("20240301 01:00", DateTimeFormatter.ofPattern("yyyyMMdd HH:mm"), UTC, china));
        String cn = EpgTimeUtil.convertEpgTime("20240301", "07:30-09:00", UTC, "news2", "124");
        // Worked example: 07:30-09:00 Shanghai time on 1 March is 23:30 on 29 February to 01:00
        // UTC; both ends carry full dates.
        assertEquals("2024-02-29 23:30-2024-03-01 01:00", cn);
        // An end earlier than its start, 00:30 after 23:00, rolls into the next day.
        assertEquals("2024-03-01 23:00-2024-03-02 00:30", EpgTimeUtil.convertEpgTime("20240301", "23:00-00:30", UTC, "news1", "1"));
        // Text that is not a time range comes back unchanged.
        assertEquals("later", EpgTimeUtil.convertEpgTime("20240301", "later", UTC, "news1", "1"));
        EpgItem item = new EpgItem();
        item.setTime(cn);
        // The full-date range reads back as epoch milliseconds in the default zone, here UTC.
        assertEquals(Instant.parse("2024-02-29T23:30:00Z").toEpochMilli(), item.getStartTime());
        assertEquals(Instant.parse("2024-03-01T01:00:00Z").toEpochMilli(), item.getEndTime());
    }

    @Test
    public void epgIsCachedPerUrlAndClassify124UsesTheAlternateBaseAndZone() throws Exception {
        writeEpg("news1", -10, 60, "First Edition");
        open();
        EventBus.getDefault().post(new EventBusEvent("action_switch_channel", channel("101")));
        await("the guide", () -> text(R.id.bar_current).contains("First Edition"));
        // The file changes but the reload still shows First Edition, so the guide is served from
        // the cache for this URL.
        writeEpg("news1", -10, 60, "Second Edition");
        ((ChannelBar) player.findViewById(R.id.channel_bar)).dismiss();
        key(KEYCODE_DPAD_RIGHT);
        await("the reload", () -> visible(R.id.channel_bar));
        assertTrue(text(R.id.bar_current).contains("First Edition"));

        // A clone, so the shared channel 102 keeps its own classify id.
        LiveChannelInfo alternate = channel("102").clone();
        alternate.setClassifyId(124);
        StringBuilder day = new StringBuilder("{\"epgList\":[");
        for (int h = 0; h < 24; h++) {
            // Builds 24 one-hour entries, Alt 00 to Alt 23; (h + 1) % 24 makes the last one end at
            // 00:00.
            day.append(h == 0 ? "" : ",").append(String.format("{\"title\":\"Alt %02d\",\"time\":\"%02d:00-%02d:00\"}", h, h, (h + 1) % 24));
        }
        writeTemplate("epg2", "news2", day + "]}");
        EventBus.getDefault().post(new EventBusEvent("action_switch_channel", alternate));
        // The expected title is the current hour in Shanghai, so the guide must be read in the
        // channel's zone, not the device's.
        String hour = String.format("Alt %02d", LocalTime.now(ZoneId.of("Asia/Shanghai")).getHour());
        await("the alternate guide in its zone", () -> text(R.id.bar_current).contains(hour));
    }
}
