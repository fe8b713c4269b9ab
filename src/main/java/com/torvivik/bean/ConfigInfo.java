/*
 * Serializable app configuration: display text, a name/value config list, task rule ranges, rebate
 * settings and several nested config objects, including A/B test results. The private lists are
 * exposed through getters that return the stored list itself, so edits a caller makes to it change
 * this object.
 */
package com.torvivik.bean;

import com.torvivik.common.ABTest.ABTestResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 配置信息对象
 */

public class ConfigInfo implements Serializable {
    public String balanceText;//"余额"文字
    private ArrayList<ConfigItem> config;
    public SettingConfig setting;//设置参数
    private ArrayList<RuleItem> taskRule;
    public ArrayList<RebateConfigItem> rebateConfig;
    public List<EarnTopTabModel> earnPageInfo;
    public ContactService contactService;

    public BottomTabData bottomTab;

    public SearchGuideBean searchGuide;
    public List<ABTestResult> abtest;
    public EarnPageBanner earnPageBanner;//收益tab头部
    public GrowthInfo growthInfo;
    public GrowthModule growthModule;
    public SmartSearchConfig smartSearch;
    public Config objConfig;
    /**
     * 获取基础配置列表
     */
    public ArrayList<ConfigItem> getConfig() {
        return config;
    }

    public void setConfig(ArrayList<ConfigItem> config) {
        this.config = config;
    }

    public ArrayList<RuleItem> getTaskRule() {
        return taskRule;
    }

    public void setTaskRule(ArrayList<RuleItem> taskRule) {
        this.taskRule = taskRule;
    }

    /**
     * Element of taskRule: a min and a max integer.
     */
    public static class RuleItem implements Serializable {
        public int min;
        public int max;
    }

    /**
     * Element of config: a name with a String value.
     */
    public static class ConfigItem implements Serializable {
        public String name;
        public String value;
    }

    /**
     * Element of rebateConfig; like ConfigItem, but the value is an int.
     */
    public static class RebateConfigItem implements Serializable {
        public String name;
        public int value;
    }
}
