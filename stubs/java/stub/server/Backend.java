/*
 * STAND-IN, part of stub.server.StubServer: the app's backend, IUserMessage.getURL() + the /api/...
 * paths of app.api (28 calls) and GoodsApi's goods lookup. Data: the "cities", "counties",
 * "permissions", "roles", "users", "tobaccos", "tabacExtensions", "collects", "prints" and "goods"
 * tables of stubs/seed.json, held in memory.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import static stub.server.StubServer.BadParam;
import static stub.server.StubServer.Reply;
import static stub.server.StubServer.Req;
import static stub.server.StubServer.data;
import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;

final class Backend {
    private static final String SYSTEM_FLAG = "WDYC";
    /** RoleApi.saveRole joins the permission ids with this. */
    private static final String ID_SEPARATOR = "*****";

    // The fields each list item carries, as the app's models read them.
    private static final String[] CITY = {"id", "cityName", "pinyin", "salesName", "salesPhone", "accessState", "cloudId"};
    private static final String[] COUNTY = {"id", "cloudId", "countyName", "cityName"};
    private static final String[] ROLE = {"id", "roleName", "permissionIds"};
    private static final String[] PERMISSION = {"id", "permissionName", "flag", "groupName"};
    private static final String[] COLLECT = {"id", "collectName", "tobaccos"};
    private static final String[] TOBACCO = {"id", "price", "tarContent", "packQuantity", "qrCode", "boxCode", "barCode",
            "tobaccoName", "specification", "unit", "level", "syncCounties", "proPlace"};
    private static final String[] TOBACCO_TEXT = {"tobaccoName", "boxCode", "barCode", "qrCode", "specification", "proPlace",
            "unit", "level", "syncCounties"};
    private static final String[] TOBACCO_CODES = {"barCode", "boxCode", "qrCode"};
    private static final String[] EXTENSION_FROM_TOBACCO = {"tarContent", "packQuantity", "qrCode", "boxCode", "barCode",
            "tobaccoName", "specification", "unit", "level", "proPlace"};
    private static final String[] GOODS = {"code", "goodsName", "proPlace", "goodsSpec", "goodsPrice", "manuName", "manuAddress",
            "trademark", "infoFrom", "infoJson", "infoTime", "thumbnailImg", "originalImg", "goodsType", "shownGoodsType"};

    /** loginID -> user id; a loginID that is not here gets statusCode 19 (log in again). */
    private static final Map<String, String> sessions = new HashMap<>();

    private Backend() {
    }

    /** Called after the seed is read: forgets the logins and encrypts the seed's passwords. */
    static void load() {
        sessions.clear();
        for (JSONObject u : rows("users")) u.put("password", StubServer.encrypt(u.getString("password")));
    }

    static Reply handle(Req q) {
        String p = q.path.toLowerCase(Locale.ROOT);
        if (q.has("systemFlag") && !SYSTEM_FLAG.equals(q.get("systemFlag"))) throw new BadParam("systemFlag");
        switch (p) {
            case "/api/login": return q.is("POST") ? login(q) : notAllowed(q);
            case "/api/city": return by(q, Backend::cities, null, null);
            case "/api/goods": return by(q, () -> goods(q), null, null);
            case "/api/tobacco/version": return by(q, () -> cityVersion(q), null, null);
            default: break;
        }
        if (p.equals("/api/tobacco") && q.is("GET") && !q.has("loginID")) return publicTobaccos(q);

        JSONObject me = find("users", "id", sessions.get(q.get("loginID")));
        if (me == null) return fail(19, "请重新登录");
        switch (p) {
            case "/api/version": return by(q, () -> version(me), null, null);
            case "/api/user": return by(q, () -> users(me, q), () -> saveUser(me, q), () -> deleteUser(me, q));
            case "/api/tobacco": return by(q, () -> tobaccos(me, q), () -> saveTobacco(me, q), () -> deleteTobacco(me, q));
            case "/api/tabacextension": return by(q, () -> extensions(me, q), () -> saveExtension(me, q), () -> deleteExtension(me, q));
            case "/api/county": return by(q, () -> counties(me, q), () -> saveCounty(me, q), () -> deleteCounty(me, q));
            case "/api/role": return by(q, () -> roles(me, q), () -> saveRole(me, q), () -> deleteRole(me, q));
            case "/api/permission": return by(q, () -> permissions(q), null, null);
            case "/api/collect": return by(q, () -> collects(me, q), () -> saveCollect(me, q), () -> deleteCollect(me, q));
            case "/api/print": return by(q, () -> prints(me, q), () -> savePrint(me, q), null);
            default: return StubServer.notFound(q.path);
        }
    }

    // ---------------------------------------------------------------- login and users

    private static Reply login(Req q) {
        String cityName = need(q, "cityName"), username = need(q, "username"), password = need(q, "password");
        JSONObject city = find("cities", "cityName", cityName);
        if (city == null) return fail(20, "城市不存在");
        JSONObject user = first("users", u -> cityName.equals(u.getString("cityName")) && username.equals(u.getString("username")));
        if (user == null || !password.equals(user.getString("password"))) return fail(10, "用户名或密码错误");
        String loginID = newId();
        sessions.put(loginID, user.getString("id"));
        JSONObject out = userView(user);
        out.put("loginID", loginID);
        return ok(out);
    }

    private static JSONObject userView(JSONObject u) {
        JSONObject city = find("cities", "cityName", u.getString("cityName"));
        JSONObject county = find("counties", "id", u.getString("countyId"));
        JSONObject role = find("roles", "id", u.getString("roleId"));
        JSONObject out = new JSONObject(true);
        out.put("id", u.getString("id"));
        out.put("username", u.getString("username"));
        out.put("flag", u.getIntValue("flag"));
        out.put("roleId", text(u, "roleId"));
        out.put("roleName", role == null ? "" : role.getString("roleName"));
        out.put("permissions", JSON.toJSONString(permissionsOf(role)));
        out.put("countyId", text(u, "countyId"));
        out.put("countyName", county == null ? "" : county.getString("countyName"));
        out.put("cityID", city.getString("id"));
        out.put("cloudId", county != null ? county.getString("cloudId") : city.getString("cloudId"));
        out.put("cityFlag", city.getIntValue("cityFlag"));
        return out;
    }

    private static List<JSONObject> permissionsOf(JSONObject role) {
        List<JSONObject> out = new ArrayList<>();
        if (role == null) return out;
        for (String id : role.getString("permissionIds").split("\\*{5}")) {
            JSONObject perm = find("permissions", "id", id);
            if (perm != null) out.add(view(perm, PERMISSION));
        }
        return out;
    }

    private static Reply users(JSONObject me, Req q) {
        String countyId = q.get("countyId");
        // A personal user (flag 0) sees the users of the own county only.
        if (countyId.isEmpty() && me.getIntValue("flag") == 0) countyId = text(me, "countyId");
        final String county = countyId;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : inCity("users", me)) {
            if (county.isEmpty() || county.equals(u.getString("countyId"))) list.add(userView(u));
        }
        list.sort(Comparator.comparing(u -> u.getString("username")));
        return ok(wrap("userInfos", list));
    }

    /** New user without id (username, password, countyId, roleId needed); else changes the given fields. */
    private static Reply saveUser(JSONObject me, Req q) {
        JSONObject user = q.get("id").isEmpty() ? null : findInCity("users", q.get("id"), me);
        if (!q.get("id").isEmpty() && user == null) return fail(20, "用户不存在");
        if (user == null) {
            need(q, "username");
            need(q, "password");
            need(q, "countyId");
            need(q, "roleId");
        }
        String username = q.get("username");
        if (!username.isEmpty() && first("users", u -> sameCity(u, me) && username.equals(u.getString("username"))
                && !u.getString("id").equals(q.get("id"))) != null) return fail(24, "用户名重复");
        if (!q.get("countyId").isEmpty() && findInCity("counties", q.get("countyId"), me) == null) return fail(20, "县区不存在");
        if (!q.get("roleId").isEmpty() && findInCity("roles", q.get("roleId"), me) == null) return fail(20, "角色不存在");
        if (user != null && q.has("oldPwd")) {
            if (!q.get("oldPwd").equals(user.getString("password"))) return fail(6, "原密码错误");
            if (q.get("password").equals(user.getString("password"))) return fail(31, "新密码与原密码相同");
        }
        if (user == null) {
            user = new JSONObject(true);
            user.put("id", newId());
            user.put("cityName", me.getString("cityName"));
            user.put("flag", 0);
            insert("users", user);
        }
        for (String f : new String[]{"username", "password", "countyId", "roleId"}) {
            if (!q.get(f).isEmpty()) user.put(f, q.get(f));
        }
        return ok(userView(user));
    }

    private static Reply deleteUser(JSONObject me, Req q) {
        JSONObject user = findInCity("users", need(q, "id"), me);
        if (user == null) return fail(20, "用户不存在");
        if (user == me) return fail(14, "不能删除当前登录的用户");
        delete("users", user);
        sessions.values().removeIf(id -> id.equals(user.getString("id")));
        return ok(userView(user));
    }

    // ---------------------------------------------------------------- cities and tobaccos

    private static Reply cities() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : rows("cities")) list.add(view(c, CITY));
        return ok(wrap("cities", list));
    }

    /** The city given by name (or by id: TobaccoService.downloadLocalTobaccos names its arguments oddly). */
    private static JSONObject publicCity(Req q) {
        String name = need(q, "cityName");
        JSONObject city = find("cities", "cityName", name);
        return city != null ? city : find("cities", "id", name);
    }

    private static Reply cityVersion(Req q) {
        JSONObject city = publicCity(q);
        if (city == null) return fail(20, "城市不存在");
        if (city.getIntValue("accessState") != 1) return fail(12, "该城市未开放公共访问");
        JSONObject out = new JSONObject(true);
        out.put("cloudId", city.getString("cloudId"));
        out.put("cityID", city.getString("id"));
        out.put("cityName", city.getString("cityName"));
        out.put("tobaccoVersion", city.getString("tobaccoVersion"));
        return ok(out);
    }

    private static Reply publicTobaccos(Req q) {
        JSONObject city = publicCity(q);
        if (city == null) return fail(20, "城市不存在");
        if (city.getIntValue("accessState") != 1) return fail(12, "该城市未开放公共访问");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : rows("tobaccos")) {
            if (city.getString("cityName").equals(t.getString("cityName"))) list.add(view(t, TOBACCO));
        }
        return ok(wrap("tobaccos", list));
    }

    private static Reply tobaccos(JSONObject me, Req q) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : inCity("tobaccos", me)) {
            if (q.get("id").isEmpty() || q.get("id").equals(t.getString("id"))) list.add(view(t, TOBACCO));
        }
        return ok(wrap("tobaccos", list));
    }

    private static Reply saveTobacco(JSONObject me, Req q) {
        String id = q.get("id");
        JSONObject t = id.isEmpty() ? null : findInCity("tobaccos", id, me);
        if (!id.isEmpty() && t == null) return fail(20, "卷烟不存在");
        if (t == null) need(q, "tobaccoName");
        for (String code : TOBACCO_CODES) {
            String value = q.get(code);
            if (!value.isEmpty() && first("tobaccos", o -> sameCity(o, me) && value.equals(o.getString(code))
                    && !o.getString("id").equals(id)) != null) return fail(24, "条码重复");
        }
        int tarContent = intParam(q, "tarContent", t == null ? 0 : t.getIntValue("tarContent"));
        int packQuantity = intParam(q, "packQuantity", t == null ? 0 : t.getIntValue("packQuantity"));
        double price = doubleParam(q, "price", t == null ? 0 : t.getDoubleValue("price"));
        if (t == null) {
            t = new JSONObject(true);
            t.put("id", newId());
            t.put("cityName", me.getString("cityName"));
            for (String f : TOBACCO_TEXT) t.put(f, "");
            insert("tobaccos", t);
        }
        for (String f : TOBACCO_TEXT) {
            if (q.has(f)) t.put(f, q.get(f));
        }
        t.put("tarContent", tarContent);
        t.put("packQuantity", packQuantity);
        t.put("price", price);
        bump(city(me), "tobaccoVersion");
        return ok(view(t, TOBACCO));
    }

    private static Reply deleteTobacco(JSONObject me, Req q) {
        JSONObject t = findInCity("tobaccos", need(q, "id"), me);
        if (t == null) return fail(20, "卷烟不存在");
        delete("tobaccos", t);
        for (JSONObject e : rows("tabacExtensions")) {
            if (t.getString("id").equals(e.getString("tobaccoId"))) {
                delete("tabacExtensions", e);
                bump(find("counties", "id", e.getString("countyId")), "tabacExtensionVersion");
            }
        }
        bump(city(me), "tobaccoVersion");
        return ok(view(t, TOBACCO));
    }

    private static Reply version(JSONObject me) {
        JSONObject county = find("counties", "id", me.getString("countyId"));
        JSONObject out = new JSONObject(true);
        out.put("tobaccoVersion", city(me).getString("tobaccoVersion"));
        out.put("tabacExtensionVersion", county == null ? "" : county.getString("tabacExtensionVersion"));
        return ok(out);
    }

    // ---------------------------------------------------------------- county prices (extensions)

    private static JSONObject extensionView(JSONObject e) {
        JSONObject t = find("tobaccos", "id", e.getString("tobaccoId"));
        JSONObject out = new JSONObject(true);
        out.put("id", e.getString("id"));
        out.put("price", e.getDoubleValue("price"));
        for (String f : EXTENSION_FROM_TOBACCO) out.put(f, t == null ? null : t.get(f));
        out.put("tobaccoId", e.getString("tobaccoId"));
        out.put("countyId", e.getString("countyId"));
        return out;
    }

    private static Reply extensions(JSONObject me, Req q) {
        String countyId = q.get("countyId").isEmpty() ? text(me, "countyId") : q.get("countyId");
        if (!countyId.isEmpty() && findInCity("counties", countyId, me) == null) return fail(20, "县区不存在");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : rows("tabacExtensions")) {
            JSONObject county = findInCity("counties", e.getString("countyId"), me);
            if (county != null && (countyId.isEmpty() || countyId.equals(e.getString("countyId")))
                    && find("tobaccos", "id", e.getString("tobaccoId")) != null) list.add(extensionView(e));
        }
        return ok(wrap("tabacExtensions", list));
    }

    /** Adds or changes a county price; a second price for the same county and tobacco replaces the first. */
    private static Reply saveExtension(JSONObject me, Req q) {
        JSONObject e = q.get("id").isEmpty() ? null : find("tabacExtensions", "id", q.get("id"));
        if (!q.get("id").isEmpty() && e == null) return fail(20, "数据不存在");
        String countyId = !q.get("countyId").isEmpty() ? q.get("countyId") : e != null ? e.getString("countyId") : text(me, "countyId");
        String tobaccoId = !q.get("tobaccoId").isEmpty() ? q.get("tobaccoId") : e != null ? e.getString("tobaccoId") : "";
        if (countyId.isEmpty() || tobaccoId.isEmpty()) throw new BadParam("countyId, tobaccoId");
        if (findInCity("counties", countyId, me) == null) return fail(20, "县区不存在");
        if (findInCity("tobaccos", tobaccoId, me) == null) return fail(20, "卷烟不存在");
        if (e == null) e = first("tabacExtensions", o -> countyId.equals(o.getString("countyId")) && tobaccoId.equals(o.getString("tobaccoId")));
        double price = doubleParam(q, "price", e == null ? 0 : e.getDoubleValue("price"));
        if (e == null) {
            e = new JSONObject(true);
            e.put("id", newId());
            insert("tabacExtensions", e);
        } else if (!countyId.equals(e.getString("countyId"))) {
            bump(find("counties", "id", e.getString("countyId")), "tabacExtensionVersion");
        }
        e.put("countyId", countyId);
        e.put("tobaccoId", tobaccoId);
        e.put("price", price);
        bump(find("counties", "id", countyId), "tabacExtensionVersion");
        return ok(extensionView(e));
    }

    private static Reply deleteExtension(JSONObject me, Req q) {
        JSONObject e = find("tabacExtensions", "id", need(q, "id"));
        if (e == null || findInCity("counties", e.getString("countyId"), me) == null) return fail(20, "数据不存在");
        delete("tabacExtensions", e);
        bump(find("counties", "id", e.getString("countyId")), "tabacExtensionVersion");
        return ok(extensionView(e));
    }

    // ---------------------------------------------------------------- counties, roles, permissions

    private static Reply counties(JSONObject me, Req q) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : inCity("counties", me)) {
            if (q.get("id").isEmpty() || q.get("id").equals(c.getString("id"))) {
                JSONObject out = view(c, COUNTY);
                out.put("isChecked", false);
                list.add(out);
            }
        }
        return ok(wrap("counties", list));
    }

    private static Reply saveCounty(JSONObject me, Req q) {
        JSONObject c = q.get("id").isEmpty() ? null : findInCity("counties", q.get("id"), me);
        if (!q.get("id").isEmpty() && c == null) return fail(20, "县区不存在");
        String name = c == null ? need(q, "countyName") : q.get("countyName");
        if (!name.isEmpty() && first("counties", o -> sameCity(o, me) && name.equals(o.getString("countyName")) && !o.getString("id").equals(q.get("id"))) != null) {
            return fail(24, "县区名称重复");
        }
        if (c == null) {
            c = new JSONObject(true);
            c.put("id", newId());
            c.put("cityName", me.getString("cityName"));
            c.put("cloudId", city(me).getString("cloudId"));
            c.put("tabacExtensionVersion", "1");
            insert("counties", c);
        }
        if (!name.isEmpty()) c.put("countyName", name);
        return ok(view(c, COUNTY));
    }

    private static Reply deleteCounty(JSONObject me, Req q) {
        JSONObject c = findInCity("counties", need(q, "id"), me);
        if (c == null) return fail(20, "县区不存在");
        if (first("users", u -> c.getString("id").equals(u.getString("countyId"))) != null) return fail(27, "县区下还有用户");
        delete("counties", c);
        for (JSONObject e : rows("tabacExtensions")) {
            if (c.getString("id").equals(e.getString("countyId"))) delete("tabacExtensions", e);
        }
        return ok(view(c, COUNTY));
    }

    private static Reply roles(JSONObject me, Req q) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : inCity("roles", me)) {
            if (q.get("id").isEmpty() || q.get("id").equals(r.getString("id"))) list.add(view(r, ROLE));
        }
        return ok(wrap("roles", list));
    }

    private static Reply saveRole(JSONObject me, Req q) {
        JSONObject r = q.get("id").isEmpty() ? null : findInCity("roles", q.get("id"), me);
        if (!q.get("id").isEmpty() && r == null) return fail(20, "角色不存在");
        String name = r == null ? need(q, "roleName") : q.get("roleName");
        if (!name.isEmpty() && first("roles", o -> sameCity(o, me) && name.equals(o.getString("roleName")) && !o.getString("id").equals(q.get("id"))) != null) {
            return fail(24, "角色名称重复");
        }
        String ids = q.get("permissionIds");
        for (String id : ids.split("\\*{5}")) {
            if (!id.isEmpty() && find("permissions", "id", id) == null) return fail(20, "权限不存在: " + id);
        }
        if (r == null) {
            r = new JSONObject(true);
            r.put("id", newId());
            r.put("cityName", me.getString("cityName"));
            insert("roles", r);
        }
        if (!name.isEmpty()) r.put("roleName", name);
        if (q.has("permissionIds") || !r.containsKey("permissionIds")) r.put("permissionIds", ids);
        return ok(view(r, ROLE));
    }

    private static Reply deleteRole(JSONObject me, Req q) {
        JSONObject r = findInCity("roles", need(q, "id"), me);
        if (r == null) return fail(20, "角色不存在");
        if (first("users", u -> r.getString("id").equals(u.getString("roleId"))) != null) return fail(27, "角色下还有用户");
        delete("roles", r);
        return ok(view(r, ROLE));
    }

    private static Reply permissions(Req q) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : rows("permissions")) {
            if (q.get("id").isEmpty() || q.get("id").equals(p.getString("id"))) list.add(view(p, PERMISSION));
        }
        return ok(wrap("permissions", list));
    }

    // ---------------------------------------------------------------- collects and prints

    /** The collects of the county given as id, else of the user's county, else all of the city. */
    private static Reply collects(JSONObject me, Req q) {
        String countyId = q.get("id").isEmpty() ? text(me, "countyId") : q.get("id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : inCity("collects", me)) {
            if (countyId.isEmpty() || countyId.equals(c.getString("countyId"))) list.add(view(c, COLLECT));
        }
        return ok(wrap("collects", list));
    }

    private static Reply saveCollect(JSONObject me, Req q) {
        JSONObject c = q.get("id").isEmpty() ? null : findInCity("collects", q.get("id"), me);
        if (!q.get("id").isEmpty() && c == null) return fail(20, "收藏夹不存在");
        String name = c == null ? need(q, "collectName") : q.get("collectName");
        String countyId = c == null ? text(me, "countyId") : c.getString("countyId");
        if (!name.isEmpty() && first("collects", o -> sameCity(o, me) && countyId.equals(o.getString("countyId"))
                && name.equals(o.getString("collectName")) && !o.getString("id").equals(q.get("id"))) != null) return fail(24, "收藏夹名称重复");
        String tobaccos = q.get("tobaccos");
        if (!tobaccos.isEmpty()) {
            try {
                JSON.parseArray(tobaccos);
            } catch (RuntimeException e) {
                throw new BadParam("tobaccos");
            }
        }
        if (c == null) {
            c = new JSONObject(true);
            c.put("id", newId());
            c.put("cityName", me.getString("cityName"));
            c.put("countyId", countyId);
            c.put("tobaccos", "[]");
            insert("collects", c);
        }
        if (!name.isEmpty()) c.put("collectName", name);
        if (!tobaccos.isEmpty()) c.put("tobaccos", tobaccos);
        return ok(view(c, COLLECT));
    }

    private static Reply deleteCollect(JSONObject me, Req q) {
        JSONObject c = findInCity("collects", need(q, "id"), me);
        if (c == null) return fail(20, "收藏夹不存在");
        delete("collects", c);
        return ok(view(c, COLLECT));
    }

    /** Adds printed pages to the record of (template, county, user, tobacco). */
    private static Reply savePrint(JSONObject me, Req q) {
        int pages = intParam(q, "addPages", -1);
        if (pages < 0) throw new BadParam("addPages");
        String templateID = q.get("templateID"), tobaccoId = q.get("tobaccoId");
        String countyId = q.get("countyId").isEmpty() ? text(me, "countyId") : q.get("countyId");
        String userId = q.get("userId").isEmpty() ? me.getString("id") : q.get("userId");
        JSONObject r = first("prints", o -> sameCity(o, me) && templateID.equals(text(o, "templateID")) && countyId.equals(text(o, "countyId"))
                && userId.equals(text(o, "userId")) && tobaccoId.equals(text(o, "tobaccoId")));
        if (r == null) {
            r = new JSONObject(true);
            r.put("cityName", me.getString("cityName"));
            r.put("templateID", templateID);
            r.put("countyId", countyId);
            r.put("userId", userId);
            r.put("tobaccoId", tobaccoId);
            r.put("pages", 0);
            insert("prints", r);
        }
        r.put("pages", r.getIntValue("pages") + pages);
        return ok(printView(r, r.getString("templateID"), r.getString("tobaccoId"), r.getString("userId"), r.getIntValue("pages")));
    }

    /**
     * Print statistics: pages per county (PrintApi.loadPrints), or, when a tobaccoId parameter is
     * present (PrintApi.loadPrintsByCounty), pages per tobacco of the given county.
     */
    private static Reply prints(JSONObject me, Req q) {
        String countyId = q.get("countyId"), tobaccoId = q.get("tobaccoId");
        boolean byTobacco = q.has("tobaccoId");
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject r : inCity("prints", me)) {
            if (!countyId.isEmpty() && !countyId.equals(r.getString("countyId"))) continue;
            if (!tobaccoId.isEmpty() && !tobaccoId.equals(r.getString("tobaccoId"))) continue;
            String key = text(r, "countyId") + (byTobacco ? "|" + text(r, "tobaccoId") : "");
            JSONObject g = groups.computeIfAbsent(key, k -> printView(r, "", byTobacco ? text(r, "tobaccoId") : "", "", 0));
            g.put("pages", g.getIntValue("pages") + r.getIntValue("pages"));
        }
        return ok(wrap("printInfos", new ArrayList<>(groups.values())));
    }

    private static JSONObject printView(JSONObject r, String templateID, String tobaccoId, String userId, int pages) {
        JSONObject county = find("counties", "id", r.getString("countyId"));
        JSONObject out = new JSONObject(true);
        out.put("templateID", templateID);
        out.put("pages", pages);
        out.put("tobaccoId", tobaccoId);
        out.put("userId", userId);
        out.put("countyId", text(r, "countyId"));
        out.put("countyName", county == null ? "" : county.getString("countyName"));
        return out;
    }

    // ---------------------------------------------------------------- goods lookup

    private static Reply goods(Req q) {
        if (!validToken(q.get("token"))) throw new BadParam("token");
        JSONObject g = find("goods", "code", need(q, "code"));
        if (g == null) return fail(20, "未找到该商品");
        JSONObject out = new JSONObject(true);
        out.put("goods", JSON.toJSONString(view(g, GOODS)));
        return ok(out);
    }

    /** The token is the daily code of com.syrovia.common.DzTime.dateCode(); a day either side is accepted. */
    private static boolean validToken(String token) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        for (int i = 0; i < 3; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            if (token.equals(String.valueOf(dateCode(c)))) return true;
        }
        return false;
    }

    static int dateCode(Calendar c) {
        int day = c.get(Calendar.DAY_OF_MONTH);
        int base = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + day;
        int k = base % 3 == 0 ? 1193046 : base % 3 == 1 ? 2311521 : 4546851;
        return ((day + k) ^ base) % 100000000;
    }

    // ---------------------------------------------------------------- small helpers

    private static Reply by(Req q, Supplier<Reply> get, Supplier<Reply> post, Supplier<Reply> delete) {
        Supplier<Reply> s = q.is("GET") ? get : q.is("POST") ? post : q.is("DELETE") ? delete : null;
        return s == null ? notAllowed(q) : s.get();
    }

    private static Reply notAllowed(Req q) {
        return StubServer.raw(405, "text/plain; charset=utf-8", (q.method + " not allowed on " + q.path).getBytes());
    }

    static List<JSONObject> rows(String table) {
        JSONArray array = data.getJSONArray(table);
        if (array == null) data.put(table, array = new JSONArray());
        List<JSONObject> out = new ArrayList<>();
        for (Object o : array) out.add((JSONObject) o);
        return out;
    }

    private static void insert(String table, JSONObject row) {
        rows(table);
        data.getJSONArray(table).add(row);
    }

    private static void delete(String table, JSONObject row) {
        data.getJSONArray(table).removeIf(o -> o == row);
    }

    static JSONObject first(String table, Predicate<JSONObject> test) {
        for (JSONObject row : rows(table)) {
            if (test.test(row)) return row;
        }
        return null;
    }

    static JSONObject find(String table, String field, String value) {
        return value == null || value.isEmpty() ? null : first(table, r -> value.equals(r.getString(field)));
    }

    private static JSONObject city(JSONObject me) {
        return find("cities", "cityName", me.getString("cityName"));
    }

    /** Rows carry their city as cityName; a county's rows (extensions, prints) go by countyId. */
    private static boolean sameCity(JSONObject row, JSONObject me) {
        return me.getString("cityName").equals(row.getString("cityName"));
    }

    private static List<JSONObject> inCity(String table, JSONObject me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            if (sameCity(row, me)) out.add(row);
        }
        return out;
    }

    private static JSONObject findInCity(String table, String id, JSONObject me) {
        JSONObject row = find(table, "id", id);
        return row != null && sameCity(row, me) ? row : null;
    }

    private static JSONObject view(JSONObject row, String... fields) {
        JSONObject out = new JSONObject(true);
        for (String f : fields) out.put(f, row.get(f));
        return out;
    }

    /** A list goes out as a JSON string in one field of resultInfo, as the app's models hold it. */
    private static JSONObject wrap(String field, List<JSONObject> list) {
        JSONObject out = new JSONObject(true);
        out.put(field, JSON.toJSONString(list));
        return out;
    }

    private static void bump(JSONObject row, String field) {
        if (row == null) return;
        String v = row.getString(field);
        row.put(field, String.valueOf((v == null || v.isEmpty() ? 0 : Integer.parseInt(v)) + 1));
    }

    private static String text(JSONObject row, String field) {
        String v = row.getString(field);
        return v == null ? "" : v;
    }

    private static String need(Req q, String name) {
        if (q.get(name).trim().isEmpty()) throw new BadParam("缺少参数 " + name);
        return q.get(name).trim();
    }

    private static int intParam(Req q, String name, int otherwise) {
        if (q.get(name).trim().isEmpty()) return otherwise;
        try {
            return Integer.parseInt(q.get(name).trim());
        } catch (NumberFormatException e) {
            throw new BadParam("参数错误 " + name);
        }
    }

    private static double doubleParam(Req q, String name, double otherwise) {
        if (q.get(name).trim().isEmpty()) return otherwise;
        try {
            return Double.parseDouble(q.get(name).trim());
        } catch (NumberFormatException e) {
            throw new BadParam("参数错误 " + name);
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
    }
}
