/*
 * A goods entry that also carries the id of its cart row.
 */
package com.torvivik.buycart.bean;

import com.torvivik.bean.Goods;

public class BuyCartGoods extends Goods {
  public String cartId; //购物车条目对应的唯一id
}
