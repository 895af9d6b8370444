/*
 * Stand-in for the operator's VOD API and share service (home area), computed on each request
 * from <data>/vod/catalog.json (providers by cpId, tags, dramas with their providers, tags and videos):
 *   /video/api/getFilterDetail cpId       -> a provider's home page (HomeVodBean): its featured dramas,
 *                                            4 latest, its tags as category tiles and a section per tag
 *   /video/api/getCategoryDramas cpid     -> a provider's or a tag's title and dramas
 *   /video/api/searchDramas keyword       -> the dramas whose title contains it
 *   /video/api/getDramaDetail contentId   -> {"videoInfos": the drama's videos}
 *   /share?pkg=                           -> PNG QR code of the package's APK link from <data>/update/apps.json
 * Anything unknown is a 404. Posters are plain files under data/files/vod.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.Predicate;

final class ContentRoutes {

    private ContentRoutes() {
    }

    static void register(OperatorServer s) {
        s.route("/video/api/", request -> api(s, request));
        s.route("/share", request -> share(s, request.param("pkg")));
    }

    private static OperatorServer.Reply api(OperatorServer s, OperatorServer.Request request) throws IOException {
        JsonObject catalog = JsonParser.parseString(s.fill(read(s, "vod/catalog.json"))).getAsJsonObject();
        JsonArray dramas = catalog.getAsJsonArray("dramas");
        JsonObject reply = new JsonObject();
        switch (request.path.substring("/video/api/".length())) {
            case "getFilterDetail": {
                int cp = number(request.param("cpId"));
                if (!catalog.getAsJsonObject("providers").has(String.valueOf(cp))) return OperatorServer.Reply.notFound();
                JsonArray own = new JsonArray();
                for (JsonElement d : dramas) if (has(d, "cpIds", cp)) own.add(d);
                reply.add("firstDramas", infos(own, d -> d.get("featured").getAsBoolean()));
                JsonArray latest = own.deepCopy();
                latest.asList().sort((a, b) -> updated(b).compareTo(updated(a)));
                while (latest.size() > 4) latest.remove(4);
                reply.add("lastDramas", infos(latest, d -> true));
                JsonArray tiles = new JsonArray();
                JsonArray sections = new JsonArray();
                for (JsonElement e : catalog.getAsJsonArray("tags")) {
                    JsonObject tag = e.getAsJsonObject().deepCopy();
                    int id = tag.get("operationTagId").getAsInt();
                    tag.add("dramas", infos(own, d -> has(d, "tags", id)));
                    if (tag.getAsJsonArray("dramas").size() == 0) continue;
                    JsonObject tile = new JsonObject();
                    tile.addProperty("id", id);
                    tile.addProperty("name", title(tag));
                    tiles.add(tile);
                    sections.add(tag);
                }
                reply.add("filterInfos", tiles);
                reply.add("filterDramas", sections);
                break;
            }
            case "getCategoryDramas": {
                int id = number(request.param("cpid"));
                JsonElement name = catalog.getAsJsonObject("providers").get(String.valueOf(id));
                String title = name == null ? null : name.getAsString();
                for (JsonElement tag : catalog.getAsJsonArray("tags")) {
                    if (tag.getAsJsonObject().get("operationTagId").getAsInt() == id) title = title(tag.getAsJsonObject());
                }
                if (title == null) return OperatorServer.Reply.notFound();
                reply.addProperty("operationTagTitle", title);
                reply.addProperty("operationTagId", id);
                reply.add("dramas", infos(dramas, d -> has(d, "cpIds", id) || has(d, "tags", id)));
                break;
            }
            case "searchDramas": {
                String word = String.valueOf(request.param("keyword")).toLowerCase(Locale.ROOT);
                return OperatorServer.Reply.json(infos(dramas, d -> !word.isEmpty() && (info(d).get("albumTitle").getAsString()
                        + "\n" + info(d).get("name").getAsString()).toLowerCase(Locale.ROOT).contains(word)).toString());
            }
            case "getDramaDetail":
                for (JsonElement d : dramas) {
                    if (info(d).get("contentId").getAsString().equals(request.param("contentId"))) {
                        reply.add("videoInfos", d.getAsJsonObject().get("episodes"));
                    }
                }
                if (reply.size() == 0) return OperatorServer.Reply.notFound();
                break;
            default:
                return OperatorServer.Reply.notFound();
        }
        return OperatorServer.Reply.json(reply.toString());
    }

    private static OperatorServer.Reply share(OperatorServer s, String pkg) throws IOException {
        String link = null;
        for (JsonElement e : JsonParser.parseString(read(s, "update/apps.json")).getAsJsonArray()) {
            JsonObject app = e.getAsJsonObject();
            if (app.get("pkgname").getAsString().equals(pkg) && app.has("file")) {
                link = "http://" + s.address() + "/update/" + app.get("file").getAsString();
            }
        }
        if (link == null) return OperatorServer.Reply.notFound();
        try {
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new OperatorServer.Reply(200, "image/png", png.toByteArray());
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** The NewDramaInfo part of each drama that passes the test. */
    private static JsonArray infos(JsonArray dramas, Predicate<JsonObject> test) {
        JsonArray list = new JsonArray();
        for (JsonElement d : dramas) if (test.test(d.getAsJsonObject())) list.add(info(d));
        return list;
    }

    private static JsonObject info(JsonElement drama) {
        return drama.getAsJsonObject().getAsJsonObject("info");
    }

    private static String updated(JsonElement drama) {
        return drama.getAsJsonObject().get("updated").getAsString();
    }

    private static String title(JsonObject tag) {
        String title = tag.get("operationTagTitle").getAsString();
        return title.isEmpty() ? tag.get("operationTagName").getAsString() : title;
    }

    private static boolean has(JsonElement drama, String key, int id) {
        for (JsonElement e : drama.getAsJsonObject().getAsJsonArray(key)) if (e.getAsInt() == id) return true;
        return false;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String read(OperatorServer s, String path) throws IOException {
        return new String(Files.readAllBytes(new File(s.data(), path).toPath()), StandardCharsets.UTF_8);
    }
}
