/*
 * Serializable holder for one cart response: goods rows, a coupon count and two coupon amounts.
 */
package com.torvivik.buycart.bean;

import java.io.Serializable;
import java.util.List;

public class BuyCartGoodsData implements Serializable {
  public int couponNum;
  public List<BuyCartGoods> list;
  public float vipCouponAmount;
  public float agentCouponAmount;
}
