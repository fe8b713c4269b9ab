/*
 * Runs on an IntentService worker thread. It sets up A/B test state, requests the remote config,
 * and on success spreads each config section into singletons (TaskManager, UserHelper,
 * TempProxyManager, SmartSearchManager) and SharedPrefs keys read elsewhere in the app. Category
 * loading is started right after the config request is issued and is not tied to its callback.
 * Guide GIFs are downloaded into a local cache. Bottom-tab icons are prefetched, and a tab's
 * config is saved only after both of its icons have loaded.
 */
package com.torvivik.activity;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.torvivik.bean.BottomTabData;
import com.torvivik.bean.BottomTabItem;
import com.torvivik.bean.Config;
import com.torvivik.bean.ConfigInfo;
import com.torvivik.bean.EarnPageBanner;
import com.torvivik.bean.SearchGuideBean;
import com.torvivik.bean.SettingConfig;
import com.torvivik.bean.SmartSearchConfig;
import com.torvivik.common.ABTest.AbTestHelper;
import com.torvivik.common.JsonUtils;
import com.torvivik.common.Md5Utils;
import com.torvivik.common.SharedPrefs;
import com.torvivik.collect.TaskManager;
import com.torvivik.collect.UserHelper;
import com.torvivik.event.SendWebTaskDialogDataEvent;
import com.torvivik.home.goods.CategoryPresenter;
import com.torvivik.home.goods2.ShareHelper;
import com.torvivik.home.mainTab.BottomItem;
import com.torvivik.image.ImageLoader;
import com.torvivik.api.ServerApi;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.os.ActivityTracker;
import com.torvivik.search.callback.SmartSearchManager;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.user.dialog.TempProxyManager;
import com.torvivik.util.EventBusUtil;
import com.torvivik.util.ShareEarnHelper;
import com.torvivik.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * service获取配置并处理
 */
public class InitConfigService extends IntentService {

    public static final String CHANNEL_KEY = "goushengqian";
    private static final String TAG = "InitConfigService";
    /**
     * Appended to the MD5 of a GIF URL to form its cache file name.
     */
    private static final String GIF_SUFFIX = ".gif";

    public InitConfigService() {
        super("InitConfigService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // AbTestHelper is initialized before the request so that saveAbTests in the callback has
        // state to write into.
        AbTestHelper.init();
        ServerApi.getConfig(new BaseJsonCallback<CommonResponse<ConfigInfo>>() {
            @Override
            public void onSuccessResult(CommonResponse<ConfigInfo> response) {
                // Only a 200 code with non-null data is applied; any other response, and the error
                // callback, leave every stored value as it was.
                if (response != null && response.getCode() == 200) {
                    if (response.getData() != null) {
                        ConfigInfo configInfo = response.getData();
                        ArrayList<ConfigInfo.ConfigItem> config = configInfo.getConfig();
                        ArrayList<ConfigInfo.RuleItem> taskRule = configInfo.getTaskRule();
                        if (taskRule != null) {
                            // A null rule list keeps the ranges TaskManager already holds.
                            TaskManager.getInstance().setRanges(taskRule);
                        }
                        if (config != null) {
                            // Items are matched by name, one at a time; if a name appears twice,
                            // the later item's value wins.
                            for (int i = 0; i < config.size(); i++) {
                                ConfigInfo.ConfigItem configItem = config.get(i);
                                // The flag is inverted: value "0" turns it on, and any other
                                // value, including null or "1", turns it off.
                                if ("star".equals(configItem.name)) {
                                    if ("0".equals(configItem.value)) {
                                        TaskManager.getInstance().setEnabled(true);
                                    } else {
                                        TaskManager.getInstance().setEnabled(false);
                                    }
                                }

                                if ("starAll".equals(configItem.name)) {
                                    if ("0".equals(configItem.value)) {
                                        // Same "0" means true rule, applied to the risk flag.
                                        TaskManager.getInstance().setRiskFlagged(true);
                                    } else {
                                        TaskManager.getInstance().setRiskFlagged(false);
                                    }
                                }

                                if ("starBanner".equals(configItem.name)) {
                                    if ("0".equals(configItem.value)) {
                                        // Same "0" means true rule, applied to the task-inited
                                        // flag.
                                        TaskManager.getInstance().setTaskInited(true);
                                    } else {
                                        TaskManager.getInstance().setTaskInited(false);
                                    }
                                }

                                if ("starCoinLayer".equals(configItem.name)) {
                                    // The URL is saved before the event is posted, so a listener
                                    // that reads "home_guide_img" on the event sees the new value;
                                    // the GIF download then runs in the background.
                                    SharedPrefs.putString("home_guide_img", configItem.value);
                                    EventBusUtil.postEvent(new SendWebTaskDialogDataEvent());
                                    downloadGuideGif(configItem.value);
                                }

                                if ("starCoinLayer2".equals(configItem.name)) {
                                    // Unlike starCoinLayer, this second image is saved and cached
                                    // without posting an event.
                                    SharedPrefs.putString("home_guide_img_new", configItem.value);
                                    downloadGuideGif(configItem.value);
                                }

                                if ("starTitle".equals(configItem.name)) {
                                    // Title and URL values are passed on as received, with no
                                    // empty or null check.
                                    TaskManager.getInstance().setTaskListTitle(configItem.value);
                                }
                                if ("starUrl".equals(configItem.name)) {
                                    TaskManager.getInstance().setTaskListUrl(configItem.value);
                                }

                                if ("starHomeIcon".equals(configItem.name)) {
                                    // Saved as received; a null value overwrites any earlier icon
                                    // URL.
                                    SharedPrefs.putString("key_tasktab_imageurl", configItem.value);
                                }

                                if ("tempAgentImg".equals(configItem.name)) {
                                    TempProxyManager.getInstance().setPicUrl(configItem.value);
                                }
                                if ("tempAgentUrl".equals(configItem.name)) {
                                    TempProxyManager.getInstance().setJumpUrl(configItem.value);
                                }

                                if ("tbDeepLink".equals(configItem.name)) {
                                    SharedPrefs.putString("key_taobao_deeplink", configItem.value);
                                }
                            }
                        }

                        if (configInfo.rebateConfig != null) {
                            // Only the "allRebate" item is stored, as an int under
                            // "rebate_controller"; other rebate items are ignored.
                            for (ConfigInfo.RebateConfigItem item : configInfo.rebateConfig) {
                                if ("allRebate".equals(item.name)) {
                                    SharedPrefs.putInt("rebate_controller", item.value);
                                }
                            }
                        }

                        AbTestHelper.saveAbTests(configInfo.abtest);
                        Config objConfig = configInfo.objConfig;
                        // When objConfig is present, the agent and auth fields are written without
                        // null checks. The tutorial URL only overwrites "home_top_help" when it is
                        // non-empty, so an empty value keeps the earlier one.
                        if (objConfig != null) {
                            SharedPrefs.putString("key_becomeAgentUrl", objConfig.becomeAgentUrl);
                            SharedPrefs.putString("key_agentBenefitUrl", objConfig.agentBenefitUrl);
                            SharedPrefs.put("key_tbauth_h5_url", objConfig.tbAuthUrl);
                            SharedPrefs.put("key_tbauth_js_url", objConfig.tbAuthJs);
                            SharedPrefs.put("key_tbauth_silent_switch", objConfig.silentAuth);
                            //新手指南url
                            if (!TextUtils.isEmpty(objConfig.h5TutorialUrl)) {
                                SharedPrefs.putString("home_top_help", objConfig.h5TutorialUrl);
                            }
                            ShareEarnHelper.saveAllShareEarn(objConfig.allShareEarn);
                        }

                        SmartSearchConfig smartSearch = configInfo.smartSearch;
                        if (smartSearch != null) {
                            SmartSearchManager.getInstance().setSmartSearchConfig(smartSearch);
                        }

                        //保存底部bar的配置
                        saveBottomTabs(configInfo.bottomTab);
                        // Earn-page tab info is stored as a JSON string only when present; a
                        // missing section keeps the earlier JSON.
                        if (configInfo.earnPageInfo != null) {
                            SharedPrefs.put("key_earnpage_top_tab", JsonUtils.toJson(configInfo.earnPageInfo));
                        }
                        //保存搜索指引
                        saveSearchGuide(configInfo.searchGuide);
                        // Banner and settings helpers handle null themselves; a null banner
                        // actively hides the share-money entry.
                        saveShareMoneyBanner(configInfo.earnPageBanner);
                        saveSettings(configInfo.setting);

                        if(configInfo.growthModule != null){
                            // loginMode is updated only when growthModule is present. The three
                            // assignments below run unconditionally, so null fields in the
                            // response clear the earlier values.
                            UserHelper.getInstance().loginMode = configInfo.growthModule.getDisplay();
                        }
                        UserHelper.getInstance().tokenKey = configInfo.balanceText;
                        UserHelper.getInstance().growthInfo = configInfo.growthInfo;
                        UserHelper.getInstance().setContactService(configInfo.contactService);
                    }

                }
            }

            // Failures are ignored; the app keeps whatever config was stored by an earlier
            // successful run.
            @Override
            public void onErrorResponse(int code, String errorMessage) {
            }
        });

        requestHomeData();
    }

    /**
     * A missing banner writes show=false. A present banner is clickable only when its type is 1,
     * e.g. type 2 shows the image but disables clicks.
     */
    private void saveShareMoneyBanner(EarnPageBanner banner) {
        if (banner == null) {
            SharedPrefs.putBoolean("key_share_money_show", false);
        } else {
            SharedPrefs.putBoolean("key_share_money_show", true);
            SharedPrefs.putString("key_share_money_img_url", banner.getImgUrl());
            SharedPrefs.putBoolean("key_share_money_clickable", banner.getType() == 1);
            SharedPrefs.putString("key_share_money_jump_url", banner.getJumpUrl());
        }
    }

    /**
     * A null bean changes nothing. Otherwise each image or URL overwrites its key only when
     * non-empty, while the switch is always rewritten from showSearchGuide().
     */
    private void saveSearchGuide(SearchGuideBean searchGuideBean) {
        if (searchGuideBean != null) {
            String img = searchGuideBean.getImg();
            if (!TextUtils.isEmpty(img)) {
                SharedPrefs.putString("key_search_guide_img", img);
            }
            String imgPdd = searchGuideBean.getImgPdd();
            if (!TextUtils.isEmpty(imgPdd)) {
                SharedPrefs.putString("key_search_guide_img_pdd", imgPdd);
            }
            String url = searchGuideBean.getUrl();
            if (!TextUtils.isEmpty(url)) {
                SharedPrefs.putString("key_search_guide_url", url);
            }
            String urlPdd = searchGuideBean.getUrlPdd();
            if (!TextUtils.isEmpty(urlPdd)) {
                SharedPrefs.putString("key_search_guide_url_pdd", urlPdd);
            }
            SharedPrefs.putBoolean("key_search_guide_switch", searchGuideBean.showSearchGuide());
        }
    }

    private void requestHomeData() {
        CategoryPresenter presenter = new CategoryPresenter();
        presenter.loadCategories(false, false);
    }

    /**
     * The cache file is named from the MD5 of the URL, so the same URL always maps to the same
     * file in the "xq" directory. A config that repeats a URL therefore skips the download once
     * the file exists. An empty URL is ignored.
     */
    private void downloadGuideGif(String gifUrl){
        if(!TextUtils.isEmpty(gifUrl)){
            String dirPath = StorageUtil.getDirAbsolutePath(ActivityTracker.getApplication(), "xq");
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = Md5Utils.md5(gifUrl) + GIF_SUFFIX;
            boolean containsFile = ShareHelper.containsFile(dir, fileName);
            if (!containsFile) {
                // The request is tagged with this service and its success callback does nothing;
                // FileCallback writes the file into dirPath under fileName.
                OkGo.<File>get(gifUrl).tag(this).execute(new FileCallback(dirPath, fileName) {
                    @Override
                    public void onSuccess(Response<File> response) {
                    }
                });
            }
        }
    }

    /**
     * Only the earn tab and the task tab are configurable; a null tab section leaves both stored
     * tabs unchanged.
     */
    private void saveBottomTabs(BottomTabData bottomTab) {
        if (bottomTab != null) {
            saveBottomTab(BottomItem.TAB_TYPE_EARN, bottomTab.getEarnPage());
            saveBottomTab(BottomItem.TAB_TYPE_XQ_TASK, bottomTab.getTaskPage());
        }
    }

    /**
     * A hidden tab is stored at once, since it needs no icons. A big-image tab needs both icons,
     * and a normal tab also needs a title. An incomplete tab is not stored, so the earlier value
     * stays, and an error event is logged only for the earn tab.
     */
    private void saveBottomTab(int index, BottomTabItem tabItem) {
        if (tabItem != null) {
            if (tabItem.isHide()) {
                storeBottomTab(index, tabItem);
            } else if (tabItem.isShowBigImage()) {
                if (TextUtils.isEmpty(tabItem.getIcon()) || TextUtils.isEmpty(tabItem.getIconChecked())) {
                    if (index == BottomItem.TAB_TYPE_EARN) {
                        WlbStatisticHelper.onEvent("home_earn_bottom_tab__error");
                    }
                } else {
                    downloadTabIcons(tabItem, index);
                }
            } else {
                if (TextUtils.isEmpty(tabItem.getTitle()) || TextUtils.isEmpty(tabItem.getIcon())
                        || TextUtils.isEmpty(tabItem.getIconChecked())) {
                    if (index == BottomItem.TAB_TYPE_EARN) {
                        WlbStatisticHelper.onEvent("home_earn_bottom_tab__error");
                    }
                } else {
                    downloadTabIcons(tabItem, index);
                }
            }
        }
    }

    private void downloadTabIcons(final BottomTabItem item, final int index) {
        /**
         * 图标和选中图标都下载成功后才保存
         */
        final int[] counter = {0};
        if (item != null) {
            ImageLoader.prefetch(item.getIcon(), new BaseDataSubscriber<Void>() {
                @Override
                protected void onNewResultImpl(DataSource<Void> dataSource) {
                    counter[0]++;
                    if (counter[0] == 2) {
                        storeBottomTab(index, item);
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<Void> dataSource) {

                }
            });
            ImageLoader.prefetch(item.getIconChecked(), new BaseDataSubscriber<Void>() {
                @Override
                protected void onNewResultImpl(DataSource<Void> dataSource) {
                    counter[0]++;
                    if (counter[0] == 2) {
                        storeBottomTab(index, item);
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<Void> dataSource) {
                }
            });
        }
    }


    private void storeBottomTab(int tabIndex, BottomTabItem tabItem) {
        if (tabItem != null) {
            // Index values other than the two tab types fall through the switch and store nothing.
            switch (tabIndex) {
                case BottomItem.TAB_TYPE_EARN:
                    SharedPrefs.put("key_tab_earnpage", JsonUtils.toJson(tabItem));
                    break;
                case BottomItem.TAB_TYPE_XQ_TASK:
                    SharedPrefs.put("key_tab_task_page", JsonUtils.toJson(tabItem));
                    break;
            }
        }
    }

    private void saveSettings(SettingConfig setting) {
        if (setting != null) {
            // Each setting is written only when its Integer is non-null, so a missing field keeps
            // the earlier stored value.
            if (setting.getAccountSecurity() != null) {
                SharedPrefs.putInt("account_secure", setting.getAccountSecurity());
            }
            if (setting.getNotification() != null) {
                SharedPrefs.putInt("message", setting.getNotification());
            }
        }
    }
}
