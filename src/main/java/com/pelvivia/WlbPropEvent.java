/*
 * Builds one counted custom event for an event id through chained setters and submits it to a
 * client. createEvent turns the fields into a JSON info object with a count of 1, the client's
 * version name and the current time, and wraps it with EventFactory. It yields null when the id is
 * empty or building fails. send only adds the event to the client, while sendNow also asks the
 * client to send right away. Extension data comes from either a caller-supplied JSON object or the
 * accumulated string map, never both.
 */
package com.pelvivia;

import android.text.TextUtils;

import com.pelvivia.annotations.Nullable;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.event.EventFactory;
import com.pelvivia.internal.event.EventJsonData;
import com.pelvivia.util.WlbCollectionUtils;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbTextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义事件
 */
public class WlbPropEvent {

  private final IClientImpl mClient;
  private static final String TAG = WlbPropEvent.class.getSimpleName();
  private String eventId;
  private String pageName;
  private String position;
  private String left;
  private String top;
  private String type;
  private String lastLink;
  private String presentLink;
  private String picId;
  private String requestType;
  private String htmlVersion;
  private JSONObject customExtendObj;

  private Map<String, String> extendPropMap;

  public WlbPropEvent(IClientImpl client, String eventId) {
    this.mClient = client;
    this.eventId = eventId;
  }

  @Nullable
  private EventJsonData createEvent() {
    EventJsonData event = null;
    // A null or empty eventId produces no event, so send and sendNow then do nothing.
    if (!TextUtils.isEmpty(eventId)) {
      try {
        JSONObject info = new JSONObject();
        String version = mClient.getVersionName("unknown");
        // putOpt ignores null values, so unset setters leave their keys out of the info object.
        info.putOpt("actionID", eventId);
        info.putOpt("count", 1);
        info.putOpt("version", version);
        info.putOpt("timeMills", System.currentTimeMillis());
        info.putOpt("pageName", pageName);
        info.putOpt("position", position);
        info.putOpt("left", left);
        info.putOpt("top", top);
        info.putOpt("lastLink", lastLink);
        info.putOpt("presentLink", presentLink);
        info.putOpt("type", type);
        info.putOpt("picId", picId);
        info.putOpt("requestType", requestType);
        info.putOpt("htmlVersion", htmlVersion);
        // A custom object set through setCustomExentObj takes precedence, and the string map is
        // ignored even if it holds entries.
        if (customExtendObj != null) {
          info.putOpt("extend", customExtendObj);
        } else {
          if (WlbCollectionUtils.isValid(extendPropMap)) {
            JSONObject extend = new JSONObject();
            for (Map.Entry<String, String> entry : extendPropMap.entrySet()) {
              extend.putOpt(entry.getKey(), entry.getValue());
            }
            info.putOpt("extend", extend);
          }
        }
        event = EventFactory.createCountPropEvent(info);
      } catch (Throwable t) {
        WlbLogger.t(TAG).e(t, "createEvent");
      }
    }
    return event;
  }

  /**
   * @param propName 属性名
   * @param value 属性值
   */
  public WlbPropEvent addExtendProp(String propName, String value) {
    // A prop is kept only when isAnyEmpty flags neither part. A later call with the same name
    // overwrites the earlier value.
    if (!WlbTextUtils.isAnyEmpty(propName, value)) {
      if (extendPropMap == null) {
        extendPropMap = new HashMap<>();
      }
      extendPropMap.put(propName, value);
    }
    return this;
  }

  /**
   * @param propMap 属性集合，key 属性名，value 属性值
   */
  public WlbPropEvent addExtendProps(Map<String, String> propMap) {
    // Entries are copied with no per-entry check, unlike addExtendProp. putAll copies the current
    // mappings, so later changes to propMap are not seen by this event.
    if (!WlbCollectionUtils.isNotValid(propMap)) {
      if (extendPropMap == null) {
        extendPropMap = new HashMap<>();
      }
      extendPropMap.putAll(propMap);
    }
    return this;
  }

  /**
   * 用户点击的坐标
   */
  public WlbPropEvent clickRelativeCoordinate(String x, String y) {
    // The coordinates end up as the "left" and "top" keys of the event.
    left = x;
    top = y;
    return this;
  }

  public WlbPropEvent htmlVersion(String version) {
    htmlVersion = version;
    return this;
  }

  public WlbPropEvent lastLink(String link) {
    lastLink = link;
    return this;
  }

  public WlbPropEvent pageName(String name) {
    pageName = name;
    return this;
  }

  public WlbPropEvent picId(String id) {
    picId = id;
    return this;
  }

  public WlbPropEvent position(String pos) {
    position = pos;
    return this;
  }

  public WlbPropEvent presentLink(String link) {
    presentLink = link;
    return this;
  }

  public WlbPropEvent requestType(String type) {
    requestType = type;
    return this;
  }

  public void send() {
    try {
      EventJsonData event = createEvent();
      // A null event means an empty id or a build failure, and nothing is added.
      if (event != null) {
        mClient.addEvent(event);
      }
    } catch (Throwable t) {
      WlbLogger.t(TAG).e(t, "send error");
    }
  }

  public void sendNow() {
    try {
      EventJsonData event = createEvent();
      if (event != null) {
        mClient.addEvent(event);
        // The immediate send happens only after a successful add, so a failed build triggers no
        // send.
        mClient.sendNow();
      }
    } catch (Throwable t) {
      WlbLogger.t(TAG).e(t, "sendNow error");
    }
  }

  /**
   * 自定义扩展信息，设置后优先于扩展属性集合
   */
  public WlbPropEvent setCustomExentObj(JSONObject obj) {
    // Passing null falls back to the string-map extension.
    customExtendObj = obj;
    return this;
  }

  public WlbPropEvent type(String type) {
    this.type = type;
    return this;
  }
}
