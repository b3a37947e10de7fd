/*
 * Plain holder of the sign-in reply, with a getter and setter for every field, including those of
 * the nested account. Nothing is checked or derived, so values come back exactly as they were set
 * or parsed.
 */
package com.branetix.extramessage.bili.model;

/** Sign-in reply of the game server: token, its expiry and the account. */
public class LoginInfo {
    private String access_token;
    /**
     * Kept as an int, so it holds at most 2147483647.
     */
    private int expires_at;
    /**
     * Null until it is set, so getAccount() can return null.
     */
    private AccountBean account;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(int expires_at) {
        this.expires_at = expires_at;
    }

    public AccountBean getAccount() {
        return account;
    }

    public void setAccount(AccountBean account) {
        this.account = account;
    }

    /**
     * The signed-in player's profile. It is a static nested class, so it can be created without a
     * LoginInfo instance.
     */
    public static class AccountBean {
        private String id;
        private String nickname;
        private String avatarUrl;
        private String signature;
        /**
         * gender and age default to 0 when never set, so 0 cannot be told apart from a missing
         * value.
         */
        private int gender;
        private String location;
        private String birthday;
        private int age;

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

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }
    }
}
