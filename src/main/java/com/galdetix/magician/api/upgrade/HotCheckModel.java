/*
 * Describes one patch offered by a check: version fields, the app versions it targets, and
 * download details for both a full patch and a diff patch. isAviliable requires patchType 1 or 2,
 * non-empty hot version code and name and target version names, plus a complete field set for at
 * least one of the two downloads. Callers use parseTargetVersionNames for the target list,
 * getHotRequestSplitTime for the delay before the next check, and getPatchFileNameForDownloadTask
 * for the local file name. equals compares every field, so any change in the response makes two
 * models unequal.
 */
package com.galdetix.magician.api.upgrade;

import android.text.TextUtils;

import com.galdetix.magician.loader.api.IProguard;
import com.galdetix.magician.loader.api.MagicianLog;

import java.util.ArrayList;
import java.util.List;

public class HotCheckModel implements IProguard{

    public String appkey;

    public String channel;

    //应用包名
    public String packagename;

    //热更新版本
    public String hot_version_code;
    public String hot_version_name;

    //热更新补丁对应的 Apk 版本 versionNames 集合
    public String app_version_names;
    //热更新补丁对应的 versionCodes 集合
    public String app_version_codes;



    //补丁类型 为1时是完整包 为2时是差异包
    public int patchType;

    /**
     * 热更新文件下载地址
     */
    public String downurl;

    /**
     *          热更文件信息md5值
     */
    public String hot_file_md5;

    /**
     *         热更新文件名称
     */
    public String filename;

    /**
     * 热更新文件大小;
     */
    public long filesize;

    /**
     * Diff-patch counterparts of the full-patch fields. diff_res_apk_md5 must also be non-empty
     * before a diff patch counts as usable.
     */
    public String diff_downurl;
    public String diff_file_md5;
    public String diff_filename;
    public long diff_filesize;
    public String diff_res_apk_md5;


    /**
     * Seconds until the next check. Zero or negative makes getHotRequestSplitTime use its default.
     */
    public long next_time;


    public boolean isAviliable(){
        boolean isAviliable =   ( patchType == 2  || patchType == 1)
                && !TextUtils.isEmpty( hot_version_code ) && !TextUtils.isEmpty(hot_version_name) && !TextUtils.isEmpty(app_version_names);
        if( isAviliable ){
            // Either complete download set is enough, whatever patchType says. For example,
            // patchType 2 with only the full-patch fields filled still passes.
            isAviliable = isDiffPatchAviliable() || isHotPatchAviliable() ;
        }

        if( !isAviliable ){
            MagicianLog.w("Magician - HotCheckModel", "HotCheckModel - isAvailable not : code :"+ toString() );
        }


        return isAviliable ;
    }

    public boolean isHotPatchAviliable(){
        return !TextUtils.isEmpty(downurl) && !TextUtils.isEmpty(hot_file_md5) && !TextUtils.isEmpty(filename) && filesize > 0 ;
    }

    public boolean isDiffPatchAviliable(){
        return !TextUtils.isEmpty(diff_downurl) && !TextUtils.isEmpty(diff_file_md5) &&!TextUtils.isEmpty(diff_filename) && !TextUtils.isEmpty(diff_res_apk_md5) && diff_filesize > 0 ;
    }


    @Override
    public String toString() {
        return "HotCheckModel :  appkey = "+appkey+" | channel = "+channel+" | packagename = "+packagename+" | hot_version_code = "+hot_version_code+" | hot_version_name = "+hot_version_name+" | app_version_names = "+app_version_names
                +" | patchType = "+patchType+" | downurl = "+downurl+" | hot_file_md5 = "+hot_file_md5+" | filename = "+filename+" | filesize = "+filesize
                +" | diff_downurl = "+diff_downurl+" | diff_file_md5 = "+diff_file_md5+" | diff_filename = "+diff_filename+" | diff_filesize = "+diff_filesize+" | diff_res_apk_md5 = "+diff_res_apk_md5;
    }


    /**
     * Splits app_version_names on commas and drops empty pieces, so "1.0,,1.1," gives [1.0, 1.1].
     * Entries are not trimmed, and the result is null rather than an empty list when the field is
     * empty.
     */
    public List<String> parseTargetVersionNames(){
        List<String> onlineTargetVersionNames = null ;
        if( !TextUtils.isEmpty( app_version_names) ){
            String[] targetVersionNamesArray = app_version_names.split(",");
            onlineTargetVersionNames = new ArrayList<>(targetVersionNamesArray.length);
            for (String version : targetVersionNamesArray){
                if( !TextUtils.isEmpty(version)){
                    onlineTargetVersionNames.add(version);
                }
            }
        }
        return onlineTargetVersionNames ;
    }


    /**
     *  @return 单位是毫秒 ms
     */
    public long getHotRequestSplitTime(){
        // next_time is in seconds, so 30 gives 30000 ms. Zero or negative gives the default of 240
        // minutes, 14,400,000 ms.
        return next_time <= 0 ? 240L*60 * 1000 : next_time*1000L;
    }

    public String getPatchFileNameForDownloadTask(){
        // patchType 2 uses the diff md5 with a D_ prefix, and any other type uses the full-patch
        // md5 with P_. An md5 of abc becomes D_abc.magicpatch or P_abc.magicpatch.
        return 2 == patchType ? String.format("D_%s.magicpatch" ,diff_file_md5) : String.format("P_%s.magicpatch",hot_file_md5);
    }

    @Override
    public boolean equals(Object obj) {

        if( obj == null || !(obj instanceof HotCheckModel) )
            return false;

        HotCheckModel hotCheckModel = (HotCheckModel) obj;

        // The md5s and sizes take part, so a replaced file on the server makes the models unequal
        // even when the version fields match.
        return patchType == hotCheckModel.patchType
                && TextUtils.equals(appkey,hotCheckModel.appkey)
                && TextUtils.equals(channel, hotCheckModel.channel)
                && TextUtils.equals(packagename, hotCheckModel.packagename)
                && TextUtils.equals(hot_version_code, hotCheckModel.hot_version_code)
                && TextUtils.equals(hot_version_name, hotCheckModel.hot_version_name)
                && TextUtils.equals(app_version_codes,hotCheckModel.app_version_codes)
                && TextUtils.equals(app_version_names,hotCheckModel.app_version_names)
                && TextUtils.equals(downurl, hotCheckModel.downurl)
                && TextUtils.equals(hot_file_md5, hotCheckModel.hot_file_md5)
                && TextUtils.equals(filename, hotCheckModel.filename)
                && TextUtils.equals(diff_downurl, hotCheckModel.diff_downurl)
                && TextUtils.equals(diff_file_md5, hotCheckModel.diff_file_md5)
                && TextUtils.equals(diff_filename, hotCheckModel.diff_filename)
                && TextUtils.equals(diff_res_apk_md5, hotCheckModel.diff_res_apk_md5)

                && patchType ==hotCheckModel.patchType
                && filesize == hotCheckModel.filesize
                && diff_filesize == hotCheckModel.diff_filesize

                && next_time ==hotCheckModel.next_time
                ;

    }
}
