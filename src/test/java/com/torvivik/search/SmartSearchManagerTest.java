/*
 * Drives the clipboard smart search end to end: the config service loads the smart-search config
 * from the stub server, and a Taobao code taken from the server's own search data is copied with
 * text around it. Bringing the app to the foreground then makes the search helper read the
 * clipboard. Both tests share that path and differ only in the delimiters around the code and
 * whether the config carries a pattern.
 */
package com.torvivik.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.activity.InitConfigService;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.home.banner.DialogManager;
import com.torvivik.search.callback.SmartSearchManager;
import com.torvivik.search.callback.TklDialog;
import com.torvivik.search.helper.SearchHelper;
import com.torvivik.testing.LocalServer;
import com.torvivik.user.SettingActivity;
import com.torvivik.util.ClipboardUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** The clipboard smart search against stubs/server: a copied Taobao code of data/search.json shows its goods. */
@RunWith(RobolectricTestRunner.class)
public class SmartSearchManagerTest {

    @Test
    public void aCopiedTaobaoCodeOfTheShippedDataShowsItsGoods() throws Exception {
        LocalServer.start();
        copyACodeAndSeeItsGoods("【淘宝】好物推荐 ￥", "￥ 复制这条信息，打开手机淘宝");
    }

    @Test
    public void aCodeBetweenDollarSignsShowsItsGoodsWhenTheConfigHasNoPattern() throws Exception {
        LocalServer.start();
        // Nulls tklReg in the served config, so the code has to be found between dollar signs,
        // which the helper's two arguments supply.
        LocalServer.admin("POST", "patch/config", "{\"smartSearch\":{\"tklReg\":null}}");
        copyACodeAndSeeItsGoods("好物推荐 $", "$ 复制这条信息，打开手机淘宝");
    }

    private void copyACodeAndSeeItsGoods(String before, String after) throws Exception {
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
        Application app = RuntimeEnvironment.getApplication();
        // A new process: no start dialog pending, no clipboard text handled yet, the config's pattern still to come.
        DialogManager.getInstance().reset();
        SmartSearchManager.getInstance().clearData();
        Robolectric.buildService(InitConfigService.class).create().startCommand(0, 1);
        // The clipboard is read only after this wait, so the config with its pattern, or without
        // one, is in place first.
        LocalServer.await(() -> SmartSearchManager.getInstance().getSmartSearchConfig() != null, 10, TimeUnit.SECONDS);

        // The first key of the server's tkl map is the copied code, so the test follows whatever
        // the shipped data holds.
        String code = new JSONObject(LocalServer.admin("GET", "get/search", null)).getJSONObject("tkl").keys().next();
        Robolectric.buildActivity(SettingActivity.class).setup();
        ClipboardUtils.copyText(app, before + code + after);
        SearchHelper.getInstance().onForeground();

        // Polls with the main looper running until the newest dialog is the code's dialog; its
        // title is trimmed before comparing.
        LocalServer.await(() -> ShadowDialog.getLatestDialog() instanceof TklDialog, 10, TimeUnit.SECONDS);
        assertEquals("2024夏季新款碎花雪纺连衣裙女法式收腰显瘦中长款裙子",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tkl_title)).getText().toString().trim());
    }
}
