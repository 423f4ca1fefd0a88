/*
 * One country entry. InternationalizationHelper.getPrefixList builds one per resource line, and
 * getPrefixForZH matches a name against country or enName.
 */
package com.sk.weichat.bean;

/**
 * A country with its phone area code.
 */
public class Prefix {
    private String country;
    private String enName;
    /**
     * The calling code as an int. It is 0 on the empty Prefix returned when no country matches.
     */
    private int prefix;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public int getPrefix() {
        return prefix;
    }

    public void setPrefix(int prefix) {
        this.prefix = prefix;
    }
}
