/*
 * Pairs a HotCheckModel with the kind of patch currently being downloaded, so a task can switch
 * between the full and the diff download. currentTaskType starts at 0. Setting or initialising the
 * type resets HotPatchManager.downloadFailCount.
 */
package com.galdetix.magician.api.upgrade;

import com.galdetix.magician.loader.api.MagicianLog;

public class HotPatchTask {

    public HotCheckModel hotCheckModel ;

    String tag = "magic.HotPatchTask" ;

    public int currentTaskType = 0 ;

    /**
     * 设置当前的 patch 更新类型
     */
    public void setCurrentTaskType(int currentTaskType){

        this.currentTaskType = currentTaskType;

        HotPatchManager.downloadFailCount = 0 ;

        MagicianLog.i(tag ,"setCurrentTaskType : " + currentTaskType);

    }

    public void initCurrentTaskType(){
        // hotCheckModel must be assigned before this runs. The type is filled only while it is
        // still 0, so a type already chosen through setCurrentTaskType is kept.
        if( this.currentTaskType == 0 ){
            this.currentTaskType = hotCheckModel.patchType ;
            HotPatchManager.downloadFailCount = 0 ;

            MagicianLog.i(tag , "initCurrentTaskType");
        }
    }


    /**
     * 根据 currentTaskType
     */
    public String getDownloadUrl(){
        // Like the md5 and size getters below, type 2 selects the diff fields and any other value,
        // including an uninitialised 0, selects the full patch.
        return 2 == currentTaskType ? hotCheckModel.diff_downurl : hotCheckModel.downurl;
    }

    /**
     * 根据 currentTaskType
     */
    public String getFileMd5(){
        return  2 == currentTaskType ?hotCheckModel.diff_file_md5 : hotCheckModel.hot_file_md5;
    }

    /**
     * 根据 currentTaskType
     */
    public long getFileSize(){
        return  2 == currentTaskType ?hotCheckModel.diff_filesize : hotCheckModel.filesize;
    }

}
