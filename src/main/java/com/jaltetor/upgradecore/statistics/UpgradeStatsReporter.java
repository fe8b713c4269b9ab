/*
 * Turns each stage of an upgrade flow into one fixed analytics event key and passes it to
 * EventReporter.sendEvent. The stages are request start and finish, the upgrade or no-upgrade
 * outcome, download check, download start and finish, dialog display and dialog button press.
 * Every method reads the current Wi-Fi state itself, logs its inputs under the StaticsEngine tag,
 * and then picks exactly one string literal by nested branching over its boolean flags. Keys share
 * a segment order: wifi or g for the network, then patch or full where relevant, then initiative
 * for isManual true or passive for false, then the result. The class holds no state, so its
 * methods can be called in any order.
 */
package com.jaltetor.upgradecore.statistics;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.torvivik.util.NetworkUtils2;

public class UpgradeStatsReporter {
    /**
     * Chooses one of four keys from isManual and the live Wi-Fi state; for example, an automatic
     * request while off Wi-Fi (isManual false, isWifi false) falls through to the final else and
     * sends app_upgrade_request_g_passive.
     */
    public static void reportRequestStart(boolean isManual) {
        // Wi-Fi is sampled when the report is made, not carried over from an earlier call, so if
        // the network changes between reportRequestStart and reportRequestFinish the two events
        // land in different wifi and g buckets.
        boolean isWifi = NetworkUtils2.isWifiConnected(CommonUtil.getContext());
        LogUtils.d("StaticsEngine", "start request, iaManual=" + isManual + ", isWIfi=" + isWifi);
        if (isManual) {
            if (isWifi) {
                // If CommonUtil.getContext() returns null, EventReporter.sendEvent drops the event
                // without any error; this holds for every send in this class.
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_wifi_initiative");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_g_initiative");
            }
        } else if (isWifi) {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_wifi_passive");
        } else {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_g_passive");
        }
    }

    /**
     * Each of the eight keys is the matching reportRequestStart key with _success or _failure
     * appended, so start and finish events pair up per bucket; e.g. isManual true, on Wi-Fi,
     * isSuccess false gives app_upgrade_request_wifi_initiative_failure.
     */
    public static void reportRequestFinish(boolean isManual, boolean isSuccess) {
        boolean isWifi = NetworkUtils2.isWifiConnected(CommonUtil.getContext());
        LogUtils.d("StaticsEngine", "finish request, isManual=" + isManual + ", isWIfi=" + isWifi + ", isSuccess=" + isSuccess);
        if (isManual) {
            if (isWifi) {
                if (isSuccess) {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_wifi_initiative_success");
                } else {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_wifi_initiative_failure");
                }
            } else if (isSuccess) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_g_initiative_success");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_g_initiative_failure");
            }
        } else if (isWifi) {
            if (isSuccess) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_wifi_passive_success");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_wifi_passive_failure");
            }
        } else if (isSuccess) {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_g_passive_success");
        } else {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_g_passive_failure");
        }
    }

    /**
     * Sends only the need_to_upgrade key; the plain _success key comes from reportRequestFinish,
     * not from here. Branches test Wi-Fi first and isManual second, the reverse of
     * reportRequestStart, but the mapping is the same: isWifi true with isManual false gives
     * app_upgrade_request_wifi_passive_success_need_to_upgrade.
     */
    public static void reportNeedUpgrade(boolean isManual) {
        boolean isWifi = NetworkUtils2.isWifiConnected(CommonUtil.getContext());
        LogUtils.d("StaticsEngine", "request finish need upgrade, isManual=" + isManual + ", isWIfi=" + isWifi);
        if (isWifi) {
            if (isManual) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_wifi_initiative_success_need_to_upgrade");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_wifi_passive_success_need_to_upgrade");
            }
        } else if (isManual) {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_g_initiative_success_need_to_upgrade");
        } else {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_g_passive_success_need_to_upgrade");
        }
    }

    /**
     * Same Wi-Fi-then-isManual branching and four keys as reportNeedUpgrade, differing only in the
     * do_not_need_to_upgrade suffix.
     */
    public static void reportNoUpgradeNeeded(boolean isManual) {
        boolean isWifi = NetworkUtils2.isWifiConnected(CommonUtil.getContext());
        LogUtils.d("StaticsEngine", "request finish dont need upgrade, isManual=" + isManual + ", isWIfi=" + isWifi);
        if (isWifi) {
            if (isManual) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_wifi_initiative_success_do_not_need_to_upgrade");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_wifi_passive_success_do_not_need_to_upgrade");
            }
        } else if (isManual) {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_g_initiative_success_do_not_need_to_upgrade");
        } else {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_request_g_passive_success_do_not_need_to_upgrade");
        }
    }

    /**
     * Takes no isManual flag, so these keys carry no initiative or passive segment; worked case:
     * Wi-Fi off, isPatch true, isSuccess true reaches app_upgrade_download_g_patch_check_success.
     */
    public static void reportDownloadCheck(boolean isPatch, boolean isSuccess) {
        boolean isWifi = NetworkUtils2.isWifiConnected(CommonUtil.getContext());
        LogUtils.d("StaticsEngine", "check download, isWIfi=" + isWifi + ", isPatch=" + isPatch + ", isSuccess=" + isSuccess);
        // Network is the outermost test, isPatch second and isSuccess innermost, following the
        // wifi/g, patch/full, check, success/failure order of the key segments.
        if (isWifi) {
            if (isPatch) {
                if (isSuccess) {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_patch_check_success");
                } else {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_patch_check_failure");
                }
            } else if (isSuccess) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_full_check_success");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_full_check_failure");
            }
        } else if (isPatch) {
            if (isSuccess) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_patch_check_success");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_patch_check_failure");
            }
        } else if (isSuccess) {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_full_check_success");
        } else {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_full_check_failure");
        }
    }

    /**
     * Nests isManual, then Wi-Fi, then isPatch over eight keys, while the key itself puts patch or
     * full before initiative or passive; so isManual true, Wi-Fi on, isPatch false yields
     * app_upgrade_download_wifi_full_initiative.
     */
    public static void reportDownloadStart(boolean isManual, boolean isPatch) {
        boolean isWifi = NetworkUtils2.isWifiConnected(CommonUtil.getContext());
        LogUtils.d("StaticsEngine", "start download, iaManual=" + isManual + ", isWIfi=" + isWifi + ", isPatch=" + isPatch);
        if (isManual) {
            if (isWifi) {
                if (isPatch) {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_patch_initiative");
                } else {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_full_initiative");
                }
            } else if (isPatch) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_patch_initiative");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_full_initiative");
            }
        } else if (isWifi) {
            if (isPatch) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_patch_passive");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_full_passive");
            }
        } else if (isPatch) {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_patch_passive");
        } else {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_full_passive");
        }
    }

    /**
     * Sixteen keys, one per combination of isManual, Wi-Fi, isPatch and isSuccess, each being the
     * matching reportDownloadStart key with _success or _failure appended; e.g. automatic, off
     * Wi-Fi, patch, failed gives app_upgrade_download_g_patch_passive_failure. When editing, every
     * combination must still reach exactly one sendEvent call.
     */
    public static void reportDownloadFinish(boolean isManual, boolean isPatch, boolean isSuccess) {
        boolean isWifi = NetworkUtils2.isWifiConnected(CommonUtil.getContext());
        LogUtils.d("StaticsEngine", "finish download, iaManual=" + isManual + ", isWIfi=" + isWifi + ", isPatch=" + isPatch + ", isSuccess=" + isSuccess);
        if (isManual) {
            if (isWifi) {
                if (isPatch) {
                    if (isSuccess) {
                        EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_patch_initiative_success");
                    } else {
                        EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_patch_initiative_failure");
                    }
                } else if (isSuccess) {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_full_initiative_success");
                } else {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_full_initiative_failure");
                }
            } else if (isPatch) {
                if (isSuccess) {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_patch_initiative_success");
                } else {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_patch_initiative_failure");
                }
            } else if (isSuccess) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_full_initiative_success");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_full_initiative_failure");
            }
        } else if (isWifi) {
            if (isPatch) {
                if (isSuccess) {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_patch_passive_success");
                } else {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_patch_passive_failure");
                }
            } else if (isSuccess) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_full_passive_success");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_wifi_full_passive_failure");
            }
        } else if (isPatch) {
            if (isSuccess) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_patch_passive_success");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_patch_passive_failure");
            }
        } else if (isSuccess) {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_full_passive_success");
        } else {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_download_g_full_passive_failure");
        }
    }

    /**
     * When isForce is true, isDownloadSuccess is not consulted and only the network chooses
     * between app_upgrade_show_wifi_force and app_upgrade_show_g_force; for non-force dialogs the
     * key also records download success or failure, giving six keys in total.
     */
    public static void reportDialogShow(boolean isForce, boolean isDownloadSuccess) {
        boolean isWifi = NetworkUtils2.isWifiConnected(CommonUtil.getContext());
        LogUtils.d("StaticsEngine", "dialog show, isforce=" + isForce + ", isWifi=" + isWifi + ", downloadSuccess=" + isDownloadSuccess);
        if (isForce) {
            if (isWifi) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_wifi_force");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_g_force");
            }
        } else if (isWifi) {
            if (isDownloadSuccess) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_wifi_download_success");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_wifi_download_failure");
            }
        } else if (isDownloadSuccess) {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_g_download_success");
        } else {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_g_download_failure");
        }
    }

    // button: 1 = click, 2 = cancel, anything else = ignore
    public static void reportDialogButtonClick(boolean isForce, boolean isDownloadSuccess, int button) {
        // For force dialogs only button 1 is reported: with isForce true and button 2 or any other
        // value no branch matches and nothing is sent. Non-force dialogs always send one of the
        // click, cancel or ignore keys.
        boolean isWifi = NetworkUtils2.isWifiConnected(CommonUtil.getContext());
        LogUtils.d("StaticsEngine", "dialog bt click, isForce=" + isForce + ", isWifi=" + isWifi + ", downloadSuccess=" + isDownloadSuccess + ", bt=" + button);
        if (isForce) {
            if (isWifi) {
                if (1 == button) {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_wifi_force_click");
                }
            } else if (1 == button) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_g_force_click");
            }
        } else if (isWifi) {
            // The success and failure branches differ only in the download_success or
            // download_failure segment, so the three button outcomes must stay identical in both
            // when either is changed.
            if (isDownloadSuccess) {
                if (1 == button) {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_wifi_download_success_click");
                } else if (2 == button) {
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_wifi_download_success_cancel");
                } else {
                    // Any button value other than 1 and 2, such as 0 or -1, reaches this else and
                    // is counted as ignore.
                    EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_wifi_download_success_ignore");
                }
            } else if (1 == button) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_wifi_download_failure_click");
            } else if (2 == button) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_wifi_download_failure_cancel");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_wifi_download_failure_ignore");
            }
        } else if (isDownloadSuccess) {
            if (1 == button) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_g_download_success_click");
            } else if (2 == button) {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_g_download_success_cancel");
            } else {
                EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_g_download_success_ignore");
            }
        } else if (1 == button) {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_g_download_failure_click");
        } else if (2 == button) {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_g_download_failure_cancel");
        } else {
            EventReporter.sendEvent(CommonUtil.getContext(), "app_upgrade_show_g_download_failure_ignore");
        }
    }
}
