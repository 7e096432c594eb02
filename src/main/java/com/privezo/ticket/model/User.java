/*
 * Carries one user's account data between the API and screens: name, nickname, phone, avatar,
 * third-party id, source, application id, push token, last login device, pid, recommendCode and
 * recommendCount. Every field starts null and has a plain getter and setter with no checks.
 * RulesTest sends a User with only tbThirdId set to thirdLogin, and the user endpoint answers with
 * one whose id identifies the account.
 */
package com.privezo.ticket.model;

import java.io.Serializable;

/**
 * Serializable lets a User ride in an Intent extra; HomeTest reads one back through
 * getSerializableExtra("user"). No serialVersionUID is declared, so Java derives one from the
 * class shape and adding, removing or retyping a field changes it.
 */
public class User implements Serializable {
    /**
     * Boxed Long: the stub user signed in by the default login has id 10001, and the tb_2208731002
     * account gets 10002.
     */
    private Long id;

    private String name;

    private String nickName;

    private String tel;

    private String avatar;

    /**
     * The only field RulesTest fills before thirdLogin; the server picks or creates the account
     * from it.
     */
    private String tbThirdId;

    private String source;

    private String applicationId;

    /**
     * RulesTest shows that saveDeviceInfo keeps a push token in the pushToken preference while
     * logged out.
     */
    private String pushToken;

    private String lastLoginDevice;

    private Long pid;

    private String recommendCode;

    /**
     * Boxed Integer, so a count that was never set reads as null, not zero.
     */
    private Integer recommendCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTbThirdId() {
        return tbThirdId;
    }

    public void setTbThirdId(String tbThirdId) {
        this.tbThirdId = tbThirdId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getLastLoginDevice() {
        return lastLoginDevice;
    }

    public void setLastLoginDevice(String lastLoginDevice) {
        this.lastLoginDevice = lastLoginDevice;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public String getRecommendCode() {
        return recommendCode;
    }

    public void setRecommendCode(String recommendCode) {
        this.recommendCode = recommendCode;
    }

    public Integer getRecommendCount() {
        return recommendCount;
    }

    public void setRecommendCount(Integer recommendCount) {
        this.recommendCount = recommendCount;
    }
}
