/* The buy-cart screen's script for the cart page: reads the goods id of each cart item (data-item-id) and hands
   them to the screen through the page's bridge, as the cart URL listing them (itemIds, comma separated). */
(function () {
    var items = document.querySelectorAll('[data-item-id]');
    var ids = [];
    for (var i = 0; i < items.length; i++) {
        ids.push(items[i].getAttribute('data-item-id'));
    }
    window.interface.loadCartItems(location.origin + location.pathname + '?itemIds=' + ids.join(','));
})();
