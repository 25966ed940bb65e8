/*
 * Holds the inputs of one HTTP call: a domain and path that form the URL, a body string, user
 * agent and flow-info strings, optional form fields with one upload file under a key, a request
 * id, and an unencrypted copy of the body. The constructors differ in which fields they fill. The
 * longer ones turn a null userAgent or flowInfo into an empty string, and the file-upload ones do
 * the same for path. The setters store values as given, so null can come back in later.
 */
package com.v3.httpclient.http;

import java.io.File;
import java.util.HashMap;

public class CLRequest {

    String domain;
    String path;
    String data;
    String userAgent;
    String flowInfo;
    String reqId;
    HashMap<String, String> formData;
    String uploadFileKey;
    File uploadFile;
    /**
     * Only the six-argument constructor and setUnencryptData fill this field. toString prints it,
     * not data, after the "data=" label.
     */
    String unencryptData;

    /**
     * Domain, path and data stay null here. Only userAgent and flowInfo start as empty strings.
     */
    public CLRequest() {
        this.userAgent = "";
        this.flowInfo = "";
    }

    /**
     * The arguments are stored as given, so a null path stays null here. The upload constructors,
     * by contrast, turn it into "".
     */
    public CLRequest(String domain, String path, String data) {
        this.domain = domain;
        this.path = path;
        this.data = data;
        this.userAgent = "";
        this.flowInfo = "";
    }

    /**
     * This constructor leaves reqId null. It writes null into the form and upload fields
     * explicitly.
     */
    public CLRequest(String domain, String path, String data, String userAgent, String flowInfo, String unencryptData) {
        this.domain = domain;
        this.path = path;
        this.data = data;
        this.userAgent = (null == userAgent) ? "" : userAgent;
        this.flowInfo = (null == flowInfo) ? "" : flowInfo;
        this.formData = null;
        this.uploadFileKey = null;
        this.uploadFile = null;
        this.unencryptData = unencryptData;
    }

    /**
     * Both unencryptData and reqId stay null here, so toString shows "data=null" even when data is
     * set.
     */
    public CLRequest(String domain, String path, String data, String userAgent, String flowInfo, HashMap<String, String> formData,
                     String uploadFileKey, File uploadFile) {
        this.domain = domain;
        this.path = (null == path) ? "" : path;
        this.data = data;
        this.userAgent = (null == userAgent) ? "" : userAgent;
        this.flowInfo = (null == flowInfo) ? "" : flowInfo;
        this.formData = formData;
        this.uploadFileKey = uploadFileKey;
        this.uploadFile = uploadFile;
    }

    /**
     * This matches the previous constructor and also stores reqId. unencryptData still stays null.
     */
    public CLRequest(String domain, String path, String data, String userAgent, String flowInfo, HashMap<String, String> formData,
                     String uploadFileKey, File uploadFile, String reqId) {
        this.domain = domain;
        this.path = (null == path) ? "" : path;
        this.data = data;
        this.userAgent = (null == userAgent) ? "" : userAgent;
        this.flowInfo = (null == flowInfo) ? "" : flowInfo;
        this.formData = formData;
        this.uploadFileKey = uploadFileKey;
        this.uploadFile = uploadFile;
        this.reqId = reqId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    /**
     * Unlike the upload constructors, this setter keeps null, so getPath can return null after
     * construction.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getFlowInfo() {
        return flowInfo;
    }

    public void setFlowInfo(String flowInfo) {
        this.flowInfo = flowInfo;
    }

    public HashMap<String, String> getFormData() {
        return formData;
    }

    public void setFormData(HashMap<String, String> formData) {
        this.formData = formData;
    }

    public String getUploadFileKey() {
        return uploadFileKey;
    }

    public void setUploadFileKey(String uploadFileKey) {
        this.uploadFileKey = uploadFileKey;
    }

    public File getUploadFile() {
        return uploadFile;
    }

    public void setUploadFile(File file) {
        this.uploadFile = file;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getUnencryptData() {
        return unencryptData;
    }

    public void setUnencryptData(String data) {
        this.unencryptData = data;
    }

    @Override
    public String toString() {
        return String.format("\nurl=%s%s \ndata=%s \nuserAgent=%s \nflowInfo=%s \nformData=%s \nuploadFileKey=%s \nuploadFile=%s \nreqId=%s",
                domain, path, unencryptData, userAgent, flowInfo,
                formData != null ? formData.toString() : null,
                uploadFileKey,
                uploadFile != null ? uploadFile.getAbsolutePath() : null,
                reqId
        );
    }
}
