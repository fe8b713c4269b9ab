/*
 * Holds two lists read from one JSON configuration: entries to pull, each with a name, package
 * name, signature and lowest version, and entries to verify, which carry the same fields but no
 * version. parseJson2Object is the only code shown that fills the lists; callers read them through
 * the getters, and either list may be null.
 */
package com.dalrevex.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通行证联盟统一配置模型类
 */

public class UnionConfigModel {

    //拉取列表
    private List<PullModel> pullList;

    //需要验证的列表
    private List<VerifyModel> verifyList;

    public static UnionConfigModel parseJson2Object(String json){
        // Null or empty input returns null, unlike malformed JSON, which still returns an object.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        UnionConfigModel unionConfig = new UnionConfigModel();
        try{
            JSONObject jsonObject = new JSONObject(json);

            // Each list stays null when its key is absent and becomes an empty list when the key
            // holds an empty array, so callers can tell the two apart.
            List<PullModel> pList = null;

            if(jsonObject.has("pullList")){
                pList = new ArrayList<>();
                // The value is read as a string and reparsed, so this works whether the key holds
                // an array or a string containing array JSON.
                String pullJsonString = jsonObject.optString("pullList");
                JSONArray array = new JSONArray(pullJsonString);
                for(int i=0; i<array.length(); i++){
                    // getJSONObject throws if an element is not an object, and the exception skips
                    // the rest of both loops.
                    JSONObject pObj = array.getJSONObject(i);
                    if(pObj != null){
                        String pname = pObj.optString("pname");
                        String packageName = pObj.optString("package_name");
                        String sign = pObj.optString("sign");
                        // A missing lowest_version becomes 0 and missing text fields become empty
                        // strings, since optInt and optString supply those defaults.
                        int version = pObj.optInt("lowest_version");
                        pList.add(new PullModel(pname, packageName, sign, version));
                    }
                }
            }

            List<VerifyModel> vList = null;
            if(jsonObject.has("verifyList")){
                vList = new ArrayList<>();
                String verifyJsonString = jsonObject.optString("verifyList");
                JSONArray array = new JSONArray(verifyJsonString);
                for(int i=0; i<array.length(); i++){
                    JSONObject vObj = array.getJSONObject(i);
                    if(vObj != null){
                        String pname = vObj.optString("pname");
                        String packageName = vObj.optString("package_name");
                        String sign = vObj.optString("sign");
                        vList.add(new VerifyModel(pname, packageName, sign));
                    }
                }
            }

            // Both setters run only after both lists parse, so any failure in either list leaves
            // both fields null in the returned object, even a pull list that had been fully built.
            unionConfig.setPullList(pList);
            unionConfig.setVerifyList(vList);
        }catch (Exception e){
            e.printStackTrace();
        }
        return unionConfig;
    }

    public List<PullModel> getPullList() {
        return pullList;
    }

    public void setPullList(List<PullModel> pullList) {
        this.pullList = pullList;
    }

    public List<VerifyModel> getVerifyList() {
        return verifyList;
    }

    public void setVerifyList(List<VerifyModel> verifyList) {
        this.verifyList = verifyList;
    }

    /**
     * One entry of verifyList: a name, package name and signature, with no version limit.
     */
    public static class VerifyModel{
        private String pname;
        private String packageName;
        private String sign;

        public VerifyModel(String pname, String packageName, String sign){
            this.pname = pname;
            this.packageName = packageName;
            this.sign = sign;
        }
        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getPname() {
            return pname;
        }

        public void setPname(String pname) {
            this.pname = pname;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }

    /**
     * One entry of pullList; lowestVersion comes from lowest_version and is 0 when that key is
     * absent.
     */
    public static class PullModel{
        private String pname;
        private String packageName;
        private String sign;
        private int lowestVersion;

        public PullModel(String pname, String packageName, String sign, int lowestVersion){
            this.pname = pname;
            this.packageName = packageName;
            this.sign = sign;
            this.lowestVersion = lowestVersion;
        }

        public int getLowestVersion() {
            return lowestVersion;
        }

        public void setLowestVersion(int lowestVersion) {
            this.lowestVersion = lowestVersion;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getPname() {
            return pname;
        }

        public void setPname(String pname) {
            this.pname = pname;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }

}
