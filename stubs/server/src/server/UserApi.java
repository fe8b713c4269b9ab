package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app server's task, earn-page and growth routes (https://www.app.example), over the document
 * "user" (data/user.json): the coin tasks, the hot goods to share and the publicity materials.
 *
 * <pre>
 * /task/finishTask          TaskData {status, amount, isBan, stop, isFirst} for taskId; the token's account
 *                           gets the task's coins while it is under the task's daily limit (status 1),
 *                           else status 2 with amount 0. What was done is kept in the document "taskLog".
 * /recommend/goodsList      FeaturedGoodsList {list: [{id, content, productInfo: Goods}], hasNext}, by pageNo
 * /recommend/materialList   MaterialData {list: [{id, icon, title, content, startTime, shareNum, imageList,
 *                           picUrls}], hasNext}, by pageNo
 * /user/growthPopupComplete GrowthPopupComplete {type}: the account's growth popup of that type is seen
 * </pre>
 * The task and growth routes answer JSON code 401 without a valid token.
 */
public final class UserApi extends Api {
    private static final String DOC = "user";
    private static final String LOG = "taskLog";
    private final Accounts accounts;
    private final Catalog catalog;

    public UserApi(Store store) {
        super(store, "www.app.example");
        accounts = new Accounts(store);
        catalog = new Catalog(store);
        on("/task/finishTask", this::finishTask);
        on("/recommend/goodsList", this::goodsList);
        on("/recommend/materialList", this::materialList);
        on("/user/growthPopupComplete", this::growthPopupComplete);
    }

    private Response finishTask(Request req) {
        Map<String, Object> account = accounts.byToken(req.token());
        if (account == null) {
            return Response.tokenExpired();
        }
        int taskId = req.integer("taskId", 0);
        if (taskId < 1) {
            throw new Request.Bad("taskId is needed");
        }
        Map<String, Object> task = Data.map(Data.map(store.obj(DOC).get("tasks")).get(String.valueOf(taskId)));
        if (task.isEmpty()) {
            return Response.envelope(600, "任务不存在", null);
        }
        String passId = Data.str(account.get("passId"));
        String today = LocalDate.now().toString();
        String key = passId + "/" + taskId + "/" + today;
        Map<String, Object> log = store.doc(LOG) == null ? Map.of() : store.obj(LOG);
        int doneToday = (int) Data.num(log.get(key), 0);
        boolean first = log.keySet().stream().noneMatch(k -> k.startsWith(passId + "/"));

        Map<String, Object> d = new LinkedHashMap<>();
        if (doneToday >= (int) Data.num(task.get("daily"), 1)) {
            d.put("status", 2);
            d.put("amount", 0);
            d.put("isFirst", 0);
        } else {
            int amount = (int) Data.num(task.get("amount"), 0);
            store.update(LOG, doc -> {
                Map<String, Object> m = doc == null ? new LinkedHashMap<>() : Data.map(doc);
                m.put(key, doneToday + 1);
                return m;
            });
            accounts.set(passId, "coins", (long) Data.num(account.get("coins"), 0) + amount);
            d.put("status", 1);
            d.put("amount", amount);
            d.put("isFirst", first ? 1 : 0);
        }
        d.put("isBan", 0);
        d.put("stop", 0);
        return Response.ok(d);
    }

    private Response goodsList(Request req) {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> r : Data.list(store.obj(DOC).get("recommendGoods"))) {
            Map<String, Object> g = catalog.byId(Data.str(r.get("goodsId")));
            if (g != null) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", r.get("id"));
                item.put("content", r.get("content"));
                item.put("productInfo", catalog.view(g));
                items.add(item);
            }
        }
        return Response.ok(page(items, req));
    }

    /** imageList holds the thumbnails shown in the list, picUrls the full pictures that are saved and shared. */
    private Response materialList(Request req) {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> m : Data.list(Json.copy(store.obj(DOC).get("materials")))) {
            List<Object> thumbs = new ArrayList<>();
            for (Object url : Data.<List<Object>>cast(m.getOrDefault("picUrls", List.of()))) {
                thumbs.add(Data.str(url).replaceAll("_\\d+x\\d+\\.", "_300x300."));
            }
            m.put("imageList", thumbs);
            items.add(m);
        }
        return Response.ok(page(items, req));
    }

    private Response growthPopupComplete(Request req) {
        Map<String, Object> account = accounts.byToken(req.token());
        if (account == null) {
            return Response.tokenExpired();
        }
        int type = req.integer("type", 0);
        Map<String, Object> popup = Data.map(account.get("growthPopup"));
        if (!popup.isEmpty() && Data.num(popup.get("type"), 0) == type) {
            accounts.set(Data.str(account.get("passId")), "growthPopup", null);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("type", type);
        return Response.ok(d);
    }

    /** One page of items by pageNo (from 1; 0 counts as 1) and the document's pageSize. */
    private Map<String, Object> page(List<Object> items, Request req) {
        int pageNo = Math.max(1, req.integer("pageNo", 1));
        if (req.integer("pageNo", 1) < 0) {
            throw new Request.Bad("pageNo out of range");
        }
        int size = (int) Data.num(store.obj(DOC).get("pageSize"), 10);
        int from = Math.min(items.size(), (pageNo - 1) * size);
        int to = Math.min(items.size(), from + size);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", new ArrayList<>(items.subList(from, to)));
        d.put("hasNext", to < items.size());
        return d;
    }
}
