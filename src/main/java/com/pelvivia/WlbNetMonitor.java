/*
 * Collects fields about one network request through chained setters and reports them as a single
 * net-monitor event. report serializes the fields into a flat JSON object and hands it to the
 * client as an event built by EventFactory. It then asks the client to send at once. Any failure
 * along the way, including a JSON error, is logged rather than thrown to the caller.
 */
package com.pelvivia;

import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.event.EventFactory;
import com.pelvivia.util.WlbCollectionUtils;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbTextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求质量指标数据
 */
public class WlbNetMonitor {

  private static final String TAG = WlbNetMonitor.class.getSimpleName();
  private final IClientImpl mClient;
  private String userId;
  private String pid;
  private String phone;
  private String requestUrl;
  private String requestUrlFunction;
  private String errorType;
  private String errorMessage;
  private String responseTime;
  private Map<String, String> bodyMap;

  public WlbNetMonitor(IClientImpl client) {
    mClient = client;
  }

  /**
   * Extra pairs are written into the same top-level object after the fixed keys, so an extra pair
   * keyed "pid" replaces the pid value. A null field passed to put removes that key, so unset
   * fields are simply absent.
   */
  private JSONObject packToSpecificJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("userId", userId);
    json.put("pid", pid);
    json.put("mobile", phone);
    json.put("responseTime", responseTime);
    json.put("requestUrl", requestUrl);
    json.put("requestUrlFunction", requestUrlFunction);
    json.put("errorType", errorType);
    json.put("errorContent", errorMessage);
    if (WlbCollectionUtils.isValid(bodyMap)) {
      for (Map.Entry<String, String> entry : bodyMap.entrySet()) {
        json.put(entry.getKey(), entry.getValue());
      }
    }
    return json;
  }

  /**
   * 添加额外自定义信息
   *
   * @param key body key
   * @param value body value
   * @return 当前 NetMonitor
   */
  public WlbNetMonitor addExtendPair(String key, String value) {
    // A pair is skipped when WlbTextUtils.isAnyEmpty flags either part. The map is allocated only
    // once a pair is kept, and a repeated key overwrites the earlier value.
    if (!WlbTextUtils.isAnyEmpty(key, value)) {
      if (bodyMap == null) {
        bodyMap = new HashMap<>();
      }
      bodyMap.put(key, value);
    }
    return this;
  }

  /**
   * 错误信息
   */
  public WlbNetMonitor errorMsg(String msg) {
    this.errorMessage = msg;
    return this;
  }

  /**
   * 错误类型
   */
  public WlbNetMonitor errorType(int type) {
    // Stored as text like the other fields; e.g. 404 becomes "404".
    this.errorType = String.valueOf(type);
    return this;
  }

  public WlbNetMonitor phone(String phone) {
    this.phone = phone;
    return this;
  }

  public WlbNetMonitor productId(String pid) {
    this.pid = pid;
    return this;
  }

  public void report() {
    try {
      IClientImpl client = mClient;
      // The event is added before sendNow, so it is already with the client when the immediate
      // send is requested.
      client.addEvent(EventFactory.createEventNetMonitor(packToSpecificJson()));
      client.sendNow();
    } catch (Throwable t) {
      WlbLogger.t(TAG).e(t, "report error");
    }
  }

  /**
   * 响应时间
   */
  public WlbNetMonitor responseTimeMillis(long time) {
    // The millisecond value is kept as text, e.g. 250 becomes "250".
    this.responseTime = String.valueOf(time);
    return this;
  }

  public WlbNetMonitor url(String url) {
    this.requestUrl = url;
    return this;
  }

  public WlbNetMonitor urlFuction(String function) {
    this.requestUrlFunction = function;
    return this;
  }

  public WlbNetMonitor userId(String uid) {
    this.userId = uid;
    return this;
  }
}
