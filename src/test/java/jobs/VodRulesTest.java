/*
 * Checks individual rules of the VOD player activity. Media sources are chosen by URL extension,
 * and P2P URLs are parsed into an address and a channel. Other tests cover speed without an
 * episode list, resuming only the saved season of the current intent's drama, and playback of
 * tracks without a language tag. The last test covers how playback ends for a single item and for
 * a list. Histories are saved through the history helper before start, and private methods are
 * reached by reflection.
 */
package jobs;

import android.net.Uri;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.lanvelor.R;
import com.lanvelor.activity.VodPlayerActivity;
import com.lanvelor.model.DramaDetailBean.VideoInfosDTO;
import com.lanvelor.model.DramaHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import core.app.data.DramaHistoryManager;
import standin.AppRunner;

import static jobs.VodTestSupport.*;
import static jobs.LiveTestSupport.await;
import static org.junit.Assert.*;

@RunWith(AppRunner.class)
public class VodRulesTest {

    /**
     * Stores a history entry whose seek is in seconds; a seek of 12 resumes at 12000 ms.
     */
    private static void history(String id, int season, int num, int seek) {
        DramaHistory history = new DramaHistory();
        history.setDramaid(id);
        history.setSeason(season);
        history.setNum(num);
        history.setSeek(seek);
        DramaHistoryManager.getInstance().saveHistory(history);
    }

    @Test
    public void sourcesAreRoutedBySchemeAndExtension_andP2pUrlsNeedServerAndId() throws Exception {
        ActivityController<VodPlayerActivity> controller = start("r1", video(HTTP, 1, 1, 2));
        VodPlayerActivity activity = controller.get();
        awaitReady(activity, 1);
        assertEquals(HTTP, get(activity, "playbackUrl"));

        // buildMediaSource picks the source type from the path: .m3u8 gives HLS, .mpd gives DASH
        // and .ism gives Smooth Streaming. Any other path, such as .mp4, gives exactly
        // ExtractorMediaSource; getClass is compared so that no subclass would pass.
        Method build = VodPlayerActivity.class.getDeclaredMethod("buildMediaSource", Uri.class);
        build.setAccessible(true);
        assertTrue(build.invoke(activity, Uri.parse("http://h/a/index.m3u8")) instanceof HlsMediaSource);
        assertTrue(build.invoke(activity, Uri.parse("http://h/a/manifest.mpd")) instanceof DashMediaSource);
        assertTrue(build.invoke(activity, Uri.parse("http://h/a/film.ism")) instanceof SsMediaSource);
        assertEquals(ExtractorMediaSource.class, build.invoke(activity, Uri.parse("http://h/a/film.mp4")).getClass());

        // parseP2pUrl reads the current video's p2purl, so each case below changes that field in
        // place.
        Method parse = VodPlayerActivity.class.getDeclaredMethod("parseP2pUrl");
        parse.setAccessible(true);
        VideoInfosDTO current = get(activity, "currentVideo");
        current.setP2purl("p2p://p2p.example:9906/ch7");
        // A p2p URL with host:port and one path segment splits into the address and the channel.
        assertArrayEquals(new String[]{"p2p.example:9906", "ch7"}, (String[]) parse.invoke(activity));
        current.setP2purl("p2p://host/a/b");
        // Two path segments, another scheme and an empty URL each give null.
        assertNull(parse.invoke(activity));
        current.setP2purl("rtmp://host/ch7");
        assertNull(parse.invoke(activity));
        current.setP2purl("");
        assertNull(parse.invoke(activity));
        // After these failed parses, the latest toast must be no_source.
        assertEquals(activity.getString(R.string.no_source), toast());
        controller.pause().stop().destroy();
    }

    @Test
    public void speedWithoutAnEpisodeList() {
        ActivityController<VodPlayerActivity> controller = start("r2", video(HTTP, 1, 1, 1));
        VodPlayerActivity activity = controller.get();
        SimpleExoPlayer player = awaitReady(activity, 1);
        // With no series list, the speed options must still be offered. At 0.75x, 1000 ms of
        // looper time gives 750 ms of media.
        choose(activity, "0.75x");
        long before = player.getCurrentPosition();
        idleFor(1000);
        assertEquals(before + 750, player.getCurrentPosition());
        controller.pause().stop().destroy();
    }

    @Test
    public void resumesOnlyTheSameSeason_ofTheNewIntentsDrama() {
        // The saved history is for season 1, but the video is season 2, so playback must start at
        // 0.
        history("r3", 1, 1, 12);
        ActivityController<VodPlayerActivity> controller = start("r3", video(HTTP, 2, 1, 2));
        assertEquals(0, awaitReady(controller.get(), 1).getCurrentPosition(), 100);
        history("r3b", 1, 4, 12);
        // The new intent names drama r3b, whose season 1 episode 4 history has seek 12. The player
        // must resume at 12000 ms, which shows that the lookup uses the new intent's drama.
        controller.pause().newIntent(intent("r3b", video(HTTP, 1, 4, 2))).resume();
        assertEquals(12000, awaitReady(controller.get(), 4).getCurrentPosition(), 100);
        controller.pause().stop().destroy();
    }

    @Test
    public void tracksWithoutALanguageTagPlay() throws Exception {
        // Writes a master playlist into the server's files, with audio and subtitle renditions
        // that lack a LANGUAGE attribute and point at sample.m3u8. The finally block deletes it so
        // later tests don't see it.
        File master = new File(AppRunner.server().data(), "files/vod/untagged.m3u8");
        Files.writeString(master.toPath(), "#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"Main\"\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"Subtitles\"\n#EXT-X-STREAM-INF:BANDWIDTH=1,AUDIO=\"a\"\nsample.m3u8\n");
        try {
            ActivityController<VodPlayerActivity> controller = start("r6", video(HTTP.replace("sample", "untagged"), 1, 1, 2));
            awaitReady(controller.get(), 1);
            // Reaching READY and finding 1.0x in the options popup shows that the untagged tracks
            // did not break the player or the popup.
            choose(controller.get(), "1.0x");
            controller.pause().stop().destroy();
        } finally {
            master.delete();
        }
    }

    @Test
    public void aSingleItemEndsWithSeekZeroAndCloses_aListGoesOnAfterTheStartedEpisodeAndClosesAfterItsLast() {
        // Single item resuming at 12 s: after 8 s the 20 s sample ends, the activity finishes and
        // the seek stored in history is reset to 0.
        history("r4", 1, 1, 12);
        ActivityController<VodPlayerActivity> single = start("r4", video(HTTP, 1, 1, 1));
        assertEquals(12000, awaitReady(single.get(), 1).getCurrentPosition(), 100);
        idleFor(8000);
        assertTrue(single.get().isFinishing());
        assertEquals(0, DramaHistoryManager.getInstance().getHistory("r4").getSeek());
        single.pause().stop().destroy();

        history("r5", 1, 2, 15);
        // The current video is episode 2 and the list is episodes 1, 2 and 3. Resuming at 15 s
        // leaves 5 s before the end.
        ActivityController<VodPlayerActivity> list = start("r5", video(HTTP, 1, 2, 2), video(HTTP, 1, 1, 2), video(HTTP, 1, 2, 2), video(HTTP, 1, 3, 2));
        awaitReady(list.get(), 2);
        VideoInfosDTO started = get(list.get(), "currentVideo");
        idleFor(5000);
        await("the next episode", () -> get(list.get(), "currentVideo") != started);
        // The next video must be episode 3, the entry after the started episode. The list's second
        // entry is episode 2 itself.
        assertEquals(3, VodTestSupport.<VideoInfosDTO>get(list.get(), "currentVideo").getEpisode()); // not the list's second
        awaitReady(list.get(), 3);
        assertFalse(list.get().isFinishing());
        // Episode 3 is last in the list, so after its 20 s the activity finishes instead of moving
        // on.
        idleFor(20000);
        assertTrue(list.get().isFinishing());
        list.pause().stop().destroy();
    }
}
