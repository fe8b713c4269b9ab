package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The web pages the app opens in its web screens (https://www.app.example/h5/..., also under
 * www.savings-app.example and www.app-service.example), from the document "links": pages {path: {title, body,
 * goods}}. A page with "goods" (a list of goods ids, or a number: the first goods of the catalogue) lists
 * those goods, each opening its detail through the JS bridge (interface.startActivityWithDeepLink). The Taobao
 * authorisation page offers the Taobao accounts of the document "accounts" (taobaoAuthCodes); choosing one leads
 * to the callback page with its code, which the page script tb-auth.js hands to the bridge
 * (interface.tbAuthSuccess, or interface.tbAuthFailure without a code).
 */
public final class LinksApi extends Api {
    private static final String HTML = "text/html; charset=utf-8";
    private final Catalog catalog;

    public LinksApi(Store store) {
        super(store, "www.app.example", "www.savings-app.example", "www.app-service.example");
        catalog = new Catalog(store);
        on("/h5/m/tb-auth.html", this::tbAuth);
        on("/h5/m/tb-auth-callback.html", this::tbAuthCallback);
        on("/h5/m/tb-auth.js", this::tbAuthJs);
        onPrefix("/h5/", this::page);
    }

    @Override
    protected boolean logged() {
        return false;
    }

    /** Only the pages of the document (and the authorisation pages); other /h5/ paths are left to other APIs. */
    @Override
    public boolean serves(String rawPath) {
        String path = rawPath.toLowerCase();
        return super.serves(path) && (path.startsWith("/h5/m/tb-auth") || pages().containsKey(path));
    }

    private Map<String, Object> pages() {
        return Data.map(store.obj("links").get("pages"));
    }

    private Response page(Request req) {
        Map<String, Object> page = Data.map(pages().get(req.path.toLowerCase()));
        if (page.isEmpty()) {
            return Response.notFound(req.path);
        }
        StringBuilder body = new StringBuilder(Data.str(page.get("body")));
        Object goods = page.get("goods");
        if (goods != null) {
            body.append("<ul class=\"goods\">");
            for (Map<String, Object> g : goodsOf(goods)) {
                String id = Data.str(g.get("goodsId"));
                body.append("<li><a href=\"javascript:void(0)\" onclick=\"window.interface.startActivityWithDeepLink('")
                        .append("com.torvivik://startApp?GSQType=3&amp;GSQBack=1&amp;GSQGoodsId=").append(id)
                        .append("&amp;GSQGoodsSource=").append(Data.str(g.get("goodsSource")))
                        .append("')\">").append(escape(Data.str(g.get("title")))).append("</a></li>");
            }
            body.append("</ul>");
        }
        return html(Data.str(page.get("title")), body.toString());
    }

    private List<Map<String, Object>> goodsOf(Object spec) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (spec instanceof List) {
            for (Object id : (List<?>) spec) {
                Map<String, Object> g = catalog.byId(Data.str(id));
                if (g != null) {
                    out.add(g);
                }
            }
        } else {
            List<Map<String, Object>> all = catalog.all();
            out.addAll(all.subList(0, Math.min(all.size(), (int) Data.num(spec, 0))));
        }
        return out;
    }

    private Response tbAuth(Request req) {
        StringBuilder body = new StringBuilder("<p>选择要授权的淘宝账号</p><ul>");
        Data.map(store.obj("accounts").get("taobaoAuthCodes")).forEach((code, nickname) ->
                body.append("<li><a href=\"/h5/m/tb-auth-callback.html?code=").append(escape(code)).append("\">")
                        .append(escape(Data.str(nickname))).append("</a></li>"));
        body.append("</ul>");
        return html("淘宝授权", body.toString());
    }

    private Response tbAuthCallback(Request req) {
        String code = req.str("code");
        boolean known = code != null && Data.map(store.obj("accounts").get("taobaoAuthCodes")).containsKey(code);
        return html("淘宝授权", known ? "<p>授权完成</p>" : "<p>授权失败</p>");
    }

    private Response tbAuthJs(Request req) {
        String js = "(function(){if(location.pathname.indexOf('tb-auth-callback')<0)return;"
                + "var m=location.search.match(/[?&]code=([^&]+)/);"
                + "if(m){window.interface.tbAuthSuccess(decodeURIComponent(m[1]));}else{window.interface.tbAuthFailure();}})();";
        return new Response(200, "application/javascript; charset=utf-8", js.getBytes(StandardCharsets.UTF_8));
    }

    static Response html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body>" + body + "</body></html>";
        return new Response(200, HTML, page.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
