/*
 * Goods reads both fields, substituting 0 when this holder is null.
 */
package com.torvivik.bean;

import java.io.Serializable;

/**
 * 总收益，包括了代理奖励和VIP额外奖励
 */
public class AllEarnSum implements Serializable {
    public float agentRebate;
    public float vipRebate;
}
