/*
 * Holds one address book record of five string fields, which can be built empty, from all five
 * values, or by copying another entry. Each setter returns the same instance, so calls chain.
 * Entries order by name alone and can be serialized.
 */
package org.test.plugins.mBase;

import java.io.Serializable;

class AddrBookEntry implements Serializable, Comparable {
    private String name = null;
    private String linePhone = null;
    private String mobilePhone = null;
    private String mailAddr = null;
    private String eMailAddr = null;

    /**
     * Copies each field from entry, which must be non-null. Strings are immutable, so later setter
     * calls on either entry do not affect the other.
     */
    public AddrBookEntry(AddrBookEntry entry) {
        name = entry.name;
        linePhone = entry.linePhone;
        mobilePhone = entry.mobilePhone;
        mailAddr = entry.mailAddr;
        eMailAddr = entry.eMailAddr;
    }

    public AddrBookEntry(String name, String linePhone, String mobilePhone,
                         String mailAddr, String eMailAddr) {
        this.name = name;
        this.linePhone = linePhone;
        this.mobilePhone = mobilePhone;
        this.mailAddr = mailAddr;
        this.eMailAddr = eMailAddr;
    }

    public AddrBookEntry() {
    }

    /**
     * Returns this, so new AddrBookEntry().setName("Ann").setLinePhone("555") builds an entry in
     * one expression.
     */
    public AddrBookEntry setName(String name) {
        this.name = name;
        return this;
    }

    public AddrBookEntry setLinePhone(String linePhone) {
        this.linePhone = linePhone;
        return this;
    }

    public AddrBookEntry setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
        return this;
    }

    public AddrBookEntry setMailAddr(String mailAddr) {
        this.mailAddr = mailAddr;
        return this;
    }

    public AddrBookEntry setEMailAddr(String eMailAddr) {
        this.eMailAddr = eMailAddr;
        return this;
    }

    public String getName() {
        return name;
    }
    public String getLinePhone() {
        return linePhone;
    }
    public String getMobilePhone() {
        return mobilePhone;
    }
    public String getMailAddr() {
        return mailAddr;
    }
    public String getEMailAddr() {
        return eMailAddr;
    }

    /**
     * Compares names with String.compareTo and ignores every other field, so "Ann" against "Bob"
     * gives -1 and equal names give 0. It throws ClassCastException if o is not an AddrBookEntry,
     * and NullPointerException if either name is null.
     */
    public int compareTo(Object o) {
        return name.compareTo(((AddrBookEntry)o).name);
    }
}
