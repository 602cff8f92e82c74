/*
 * Value holder for the signed-in user's profile: id, nickname, avatar, mobile, wechat field and
 * VIP state.
 */
package com.zenrera.hypertension.entity;

/**
 * The signed-in user (stored as "user_datas"). vipDeadline is a decimal epoch-ms text.
 */
public class UserData {

    private String id;
    private String nickname;
    private String avatar;
    private String mobile;
    private String wechat;
    /**
     * Text, not a number: parse it first, e.g. Long.parseLong("1700000000000"), before comparing
     * it with System.currentTimeMillis(). A null or empty value fails to parse.
     */
    private String vipDeadline;
    /**
     * Kept as its own flag beside vipDeadline; this class does not keep the two in step.
     */
    private boolean vip;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getVipDeadline() {
        return vipDeadline;
    }

    public void setVipDeadline(String vipDeadline) {
        this.vipDeadline = vipDeadline;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
