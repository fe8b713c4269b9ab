package server;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Taobao's mobile cart page (h5.m.taobao.com/mlapp/cart.html), which the app's buy-cart screen opens
 * and reads with its script (assets/buy_cart.js). The page lists the goods of the cart in the document "cart"
 * (goods: goods ids), one item a line carrying its goods id (data-item-id), with the catalogue's title and price.
 */
public final class CartApi extends Api {
    private final Catalog catalog;

    public CartApi(Store store) {
        super(store, "h5.m.taobao.com");
        catalog = new Catalog(store);
        on("/mlapp/cart.html", this::cart);
    }

    @Override
    protected boolean logged() {
        return false;
    }

    private Response cart(Request req) {
        StringBuilder page = new StringBuilder("<ul class=\"cart\">");
        Object goods = store.obj("cart").get("goods");
        for (Object id : goods instanceof List ? (List<?>) goods : List.of()) {
            Map<String, Object> g = catalog.byId(Data.str(id));
            page.append("<li data-item-id=\"").append(LinksApi.escape(Data.str(id))).append("\">")
                    .append(g == null ? LinksApi.escape(Data.str(id)) : LinksApi.escape(Data.str(g.get("title"))) + " ¥" + Data.str(g.get("costPrice")))
                    .append("</li>");
        }
        page.append("</ul>");
        return LinksApi.html("购物车", page.toString());
    }
}
