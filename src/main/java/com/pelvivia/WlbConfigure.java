/*
 * Holds process-wide SDK settings in static fields that the app sets and other SDK code reads
 * through the getters. Several setters also switch on a feature: both throttle setters enable
 * app-active tracking and forward seconds to ActiveStrategy, and a positive arrival interval
 * enables app-arrival tracking. Only the commit switch is volatile and defaults to true. The other
 * fields are plain statics with no synchronization, so values set on one thread are read without
 * ordering guarantees.
 */
package com.pelvivia;

import com.pelvivia.internal.model.ActiveStrategy;

public class WlbConfigure {

  private static boolean sRequestPermissionEnable;
  private static boolean sDebugEnable;
  private static boolean sSupportMultiProcess;
  private static boolean sAppActiveEnable;
  private static boolean sAppArriveEnable;
  private static boolean sCrashRecoveryEnable;
  private static WlbRecoveryCallback sRecoveryCallback;
  private static String sMainChannel;
  private static int sAppArriveIntervalHours;
  private static int sSendIntervalSeconds;
  private static final int MIIN_SEND_INTERVAL_SECONDS = 30;
  // 默认 true
  private static volatile boolean sCommitSwitchEnable = true;

  /**
   * Zero or negative means unset, so the caller's default wins; e.g. with nothing set and a
   * default of 24 the result is 24, while a stored 6 returns 6.
   */
  public static int getAppArriveIntervalHours(int defaultValue) {
    return sAppArriveIntervalHours > 0 ? sAppArriveIntervalHours : defaultValue;
  }

  public static String getMainChannel() {
    return sMainChannel;
  }

  public static WlbRecoveryCallback getRecoveryCallback() {
    return sRecoveryCallback;
  }

  /**
   * 获取数据发送的间隔时长
   *
   * @return 秒
   */
  public static int getSendIntervalSeconds() {
    // Applies a 30-second floor: unset (0) or 10 both yield 30, while 120 stays 120.
    return Math.max(sSendIntervalSeconds, MIIN_SEND_INTERVAL_SECONDS);
  }

  public static boolean isAppActiveEnable() {
    return sAppActiveEnable;
  }

  public static boolean isAppArriveEnable() {
    return sAppArriveEnable;
  }

  public static boolean isCommitSwitchEnable() {
    return sCommitSwitchEnable;
  }

  public static boolean isCrashRecoveryEnable() {
    return sCrashRecoveryEnable;
  }

  public static boolean isDebugEnable() {
    return sDebugEnable;
  }

  public static boolean isRequestPermissionsEnable() {
    return sRequestPermissionEnable;
  }

  public static boolean istMultiProcessEnable() {
    return sSupportMultiProcess;
  }

  /**
   * Enables app-active tracking as a side effect, so calling this alone is enough to turn the
   * feature on.
   */
  public static void setAppActivateThrottleSeconds(int seconds) {
    setAppActiveEnable(true);
    ActiveStrategy.setAppActivateThrottleSeconds(seconds);
  }

  public static void setAppActiveEnable(boolean enable) {
    WlbConfigure.sAppActiveEnable = enable;
  }

  public static void setAppArriveEnable(boolean enable) {
    WlbConfigure.sAppArriveEnable = enable;
  }

  /**
   * Non-positive hours are ignored, leaving both the stored interval and the enabled flag
   * unchanged.
   */
  public static void setAppArriveIntervalHours(int hours) {
    if (hours > 0) {
      setAppArriveEnable(true);
      WlbConfigure.sAppArriveIntervalHours = hours;
    }
  }

  public static void setAppNewlyThrottleSeconds(int seconds) {
    setAppActiveEnable(true);
    ActiveStrategy.setAppNewlyThrottleSeconds(seconds);
  }

  public static void setCommitSwitchEnable(boolean enable) {
    WlbConfigure.sCommitSwitchEnable = enable;
  }

  public static void setCrashRecoveryEnable(boolean enable) {
    sCrashRecoveryEnable = enable;
  }

  public static void setDebugEnable(boolean enable) {
    WlbConfigure.sDebugEnable = enable;
  }

  public static void setMainChannel(String mainChannel) {
    sMainChannel = mainChannel;
  }

  /**
   * 允许在非主进程中初始化 SDK
   *
   * @param enable 默认为 false
   */
  public static void setMultiProcessEnable(boolean enable) {
    WlbConfigure.sSupportMultiProcess = enable;
  }

  public static void setRecoveryCallback(WlbRecoveryCallback recoveryCallback) {
    WlbConfigure.sRecoveryCallback = recoveryCallback;
  }

  public static void setRequestPermissionsEnable(boolean enable) {
    sRequestPermissionEnable = enable;
  }

  /**
   * 设置 数据发送的间隔时长
   *
   * @param seconds 秒
   */
  public static void setSendIntervalSeconds(int seconds) {
    WlbConfigure.sSendIntervalSeconds = seconds;
  }
}
