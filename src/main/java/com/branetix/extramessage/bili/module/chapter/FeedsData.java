/*
 * A plain holder for one feed entry: six string properties with getters and setters, and a
 * toString that lists them all for logging. Age and money are kept as strings, so any numeric
 * handling is left to the caller.
 */
package com.branetix.extramessage.bili.module.chapter;

public class FeedsData {

    /**
     * Every field starts null, and toString prints a null field as the text null.
     */
    private String icon;
    private String name;
    private String sex;
    private String age;
    private String comments;
    private String money;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    @Override
    public String toString() {
        return "FeedsData{" +
                "icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", age='" + age + '\'' +
                ", comments='" + comments + '\'' +
                ", money='" + money + '\'' +
                '}';
    }
}
