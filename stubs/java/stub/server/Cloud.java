/*
 * STAND-IN, part of stub.server.StubServer: the cloud service of cloud_url (LoginManager.hello,
 * FontManager's font list and font files, LabelsManager's online template list and template files,
 * ScanManger's scanned template codes), the update file of dzview_check_update_url
 * (DzCheckUpdate), PrinterActivity's printer genuine check and DzHelpActivity's help page.
 * Data: the "cloud", "update", "genuinePrinters" and "help" entries of stubs/seed.json.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static stub.server.StubServer.BadParam;
import static stub.server.StubServer.Reply;
import static stub.server.StubServer.Req;
import static stub.server.StubServer.data;
import static stub.server.StubServer.envelope;
import static stub.server.StubServer.fail;
import static stub.server.StubServer.notFound;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.raw;

final class Cloud {
    private static final String[] TEMPLATE_INFO = {"templateID", "templateName", "templateNameF", "templateFlag", "templateState",
            "templateVersion", "userTemplateFlag", "internationalName"};
    private static final String[] FONT_INFO = {"fontName", "fontNameL", "fontNameF", "fontVersion", "groupName"};
    private static final SecureRandom random = new SecureRandom();

    private Cloud() {
    }

    /** Requests below cloud_url; path is what follows "/cloud". */
    static Reply cloud(Req q, String path) throws IOException {
        if (!q.is("GET")) return raw(405, "text/plain", new byte[0]);
        JSONObject cloud = data.getJSONObject("cloud");
        String p = path.toLowerCase(Locale.ROOT);
        if (p.startsWith("/font/") && p.endsWith(".zip")) return fontFile(cloud, path.substring(6, path.length() - 4));
        switch (p) {
            case "/api/login/hello": return hello(cloud, q);
            case "/api/version": return ok(pick(cloud, "userVersion", "modelVersion", "templateVersion"));
            case "/api/version/template": return templateList(cloud, q);
            case "/api/template": return template(cloud, q);
            case "/api/version/font": return ok(new JSONObject(true).fluentPut("version", cloud.getString("fontVersion")));
            case "/api/font": return fontList(cloud, q);
            // Asked by UserManager.init and ModelManager: this app has no cloud users or printer models.
            case "/api/user": return ok(new JSONObject(true).fluentPut("version", "1").fluentPut("factoryID", "").fluentPut("items", new JSONArray()));
            case "/api/factory/model": return ok(new JSONObject(true).fluentPut("version", "1").fluentPut("items", new JSONArray()));
            default: return notFound(path);
        }
    }

    /** Records the client and hands out fresh hex tokens with the current versions. */
    private static Reply hello(JSONObject cloud, Req q) {
        JSONObject clients = cloud.getJSONObject("clients");
        if (clients == null) cloud.put("clients", clients = new JSONObject(true));
        JSONObject client = new JSONObject(true);
        for (String f : new String[]{"appName", "appVersion", "clientOS", "clientType", "printerSerialNo", "locateAreaName"}) client.put(f, q.get(f));
        client.put("at", System.currentTimeMillis());
        clients.put(q.get("clientID"), client);

        byte[] token = new byte[16];
        random.nextBytes(token);
        String helloToken = hex(token);
        JSONObject out = new JSONObject(true);
        out.put("loginID", q.get("loginID"));
        out.put("laAllowPattern", cloud.getString("laAllowPattern"));
        out.put("helloToken", helloToken);
        out.put("loginToken", hex(sha256(helloToken + q.get("clientID")), 16));
        out.putAll(pick(cloud, "userVersion", "modelVersion", "templateVersion"));
        return ok(out);
    }

    /** The online templates of a cloud account (loginID = cloudId); a template without cloudIds is everyone's. */
    private static Reply templateList(JSONObject cloud, Req q) {
        String loginID = q.get("loginID").trim();
        if (loginID.isEmpty()) throw new BadParam("loginID");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject t : templates(cloud)) {
            JSONArray owners = t.getJSONArray("cloudIds");
            boolean mine = owners == null || owners.isEmpty();
            for (int i = 0; !mine && i < owners.size(); i++) mine = loginID.equalsIgnoreCase(owners.getString(i));
            if (mine) items.add(pick(t, TEMPLATE_INFO));
        }
        JSONObject out = new JSONObject(true);
        out.put("version", cloud.getString("templateVersion"));
        out.put("items", items);
        return ok(out);
    }

    /** One template file by templateID (any case), or the templates of a scanned code by globalID. */
    private static Reply template(JSONObject cloud, Req q) {
        String templateID = q.get("templateID").trim(), globalID = q.get("globalID").trim();
        if (!templateID.isEmpty()) {
            for (JSONObject t : templates(cloud)) {
                if (templateID.equalsIgnoreCase(t.getString("templateID"))) return ok(pick(t, "templateID", "templateVersion", "templateContent"));
            }
            return fail(20, "模板不存在");
        }
        if (globalID.isEmpty()) throw new BadParam("templateID / globalID");
        List<JSONObject> infos = new ArrayList<>();
        for (JSONObject t : templates(cloud)) {
            if (!globalID.equalsIgnoreCase(t.getString("globalID"))) continue;
            JSONObject info = new JSONObject(true);
            info.put("templateID", t.getString("templateID"));
            info.put("name", t.getString("templateName"));
            info.put("series", t.getString("series"));
            info.put("baseID", t.getString("baseID"));
            info.put("flag", t.getString("templateFlag"));
            info.put("version", t.getString("templateVersion"));
            info.put("globalID", t.getString("globalID"));
            infos.add(info);
        }
        if (infos.isEmpty()) return fail(20, "无效的模板码");
        JSONObject out = new JSONObject(true);
        out.put("globalID", globalID);
        out.put("infos", JSON.toJSONString(infos));
        return ok(out);
    }

    private static Reply fontList(JSONObject cloud, Req q) {
        String base = "http://" + (q.host == null ? "127.0.0.1:" + StubServer.port() : q.host) + "/cloud/font/";
        List<JSONObject> items = new ArrayList<>();
        for (Object o : cloud.getJSONArray("fonts")) {
            JSONObject f = (JSONObject) o;
            JSONObject item = pick(f, FONT_INFO);
            item.put("downloadURL", base + urlEncode(f.getString("fontName")) + ".zip");
            items.add(item);
        }
        JSONObject out = new JSONObject(true);
        out.put("version", cloud.getString("fontVersion"));
        out.put("language", q.get("language").isEmpty() ? cloud.getString("fontLanguage") : q.get("language"));
        out.put("defaultFontName", cloud.getString("defaultFontName"));
        out.put("items", items);
        return ok(out);
    }

    /** A zip holding "<fontName>.<ext>" (names in GBK, as FontManager unpacks them), read from the font's first source found. */
    private static Reply fontFile(JSONObject cloud, String fontName) throws IOException {
        for (Object o : cloud.getJSONArray("fonts")) {
            JSONObject f = (JSONObject) o;
            if (!fontName.equalsIgnoreCase(f.getString("fontName"))) continue;
            for (Object source : f.getJSONArray("source")) {
                byte[] bytes = readSource((String) source);
                if (bytes == null) continue;
                String s = (String) source;
                String ext = s.lastIndexOf('.') > s.lastIndexOf('/') ? s.substring(s.lastIndexOf('.')) : ".ttf";
                return raw(200, "application/zip", zip(Charset.forName("GBK"), f.getString("fontName") + ext, bytes));
            }
            return notFound("no source of font " + fontName + " is present on this machine");
        }
        return notFound("font " + fontName);
    }

    // ---------------------------------------------------------------- update, genuine check, help

    /** name is what follows dzview_check_update_url: "<appName>_V.html" or "<appName>.apk". */
    static Reply update(Req q, String name) throws IOException {
        JSONObject u = data.getJSONObject("update");
        String app = u.getString("appName");
        if (name.equalsIgnoreCase(app + "_V.html")) {
            String json = JSON.toJSONString(pick(u, "versionCode", "versionName", "description"));
            return raw(200, "text/html; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
        if (name.equalsIgnoreCase(app + ".apk")) {
            String note = "Stand-in package of " + app + " " + u.getString("versionName") + " from the stub server; not installable.\n";
            return raw(200, "application/vnd.android.package-archive", zip(StandardCharsets.UTF_8, "README.txt", note.getBytes(StandardCharsets.UTF_8)));
        }
        return notFound(name);
    }

    /** PrinterActivity reads only whether resultInfo is there: a known "model-serial" is genuine. */
    static Reply genuine(Req q) {
        String sno = q.get("sno").trim();
        if (sno.isEmpty()) return envelope(2, null);
        for (Object o : data.getJSONArray("genuinePrinters")) {
            JSONObject p = (JSONObject) o;
            if (sno.equalsIgnoreCase(p.getString("sno"))) return envelope(0, p);
        }
        return envelope(20, null);
    }

    static Reply help(Req q) {
        String lang = q.get("language").replaceAll("[^A-Za-z_-]", "");
        return raw(200, "text/html; charset=utf-8", data.getString("help").replace("{language}", lang).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private static List<JSONObject> templates(JSONObject cloud) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : cloud.getJSONArray("templates")) out.add((JSONObject) o);
        return out;
    }

    private static JSONObject pick(JSONObject row, String... fields) {
        JSONObject out = new JSONObject(true);
        for (String f : fields) out.put(f, row.get(f));
        return out;
    }

    /** "classpath:NAME", "FILE.jar!ENTRY" or a file; "~/" is the home folder. Null when absent. */
    static byte[] readSource(String source) throws IOException {
        if (source.startsWith("classpath:")) {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            InputStream in = cl == null ? null : cl.getResourceAsStream(source.substring(10));
            if (in == null) in = Cloud.class.getClassLoader().getResourceAsStream(source.substring(10));
            if (in == null) return null;
            try (InputStream s = in) {
                return StubServer.readAll(s);
            }
        }
        if (source.startsWith("~/")) source = System.getProperty("user.home") + source.substring(1);
        int bang = source.indexOf(".jar!");
        if (bang > 0) {
            File jar = new File(source.substring(0, bang + 4));
            if (!jar.isFile()) return null;
            try (ZipFile z = new ZipFile(jar)) {
                ZipEntry e = z.getEntry(source.substring(bang + 5));
                if (e == null) return null;
                try (InputStream s = z.getInputStream(e)) {
                    return StubServer.readAll(s);
                }
            }
        }
        File f = new File(source);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private static byte[] zip(Charset names, String entry, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out, names)) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(content);
            z.closeEntry();
        }
        return out.toByteArray();
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        return hex(bytes, bytes.length);
    }

    private static String hex(byte[] bytes, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(String.format("%02X", bytes[i]));
        return sb.toString();
    }
}
