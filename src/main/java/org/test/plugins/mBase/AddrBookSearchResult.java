/*
 * Extends an address book entry with a public flag, set at construction, that tells whether the
 * line phone matched.
 */
package org.test.plugins.mBase;

class AddrBookSearchResult extends AddrBookEntry {

    public boolean linePhoneMatched;

    /**
     * Copies all five fields from entry rather than wrapping it.
     */
    public AddrBookSearchResult(AddrBookEntry entry, boolean linePhoneMatched) {
        super(entry);
        this.linePhoneMatched = linePhoneMatched;
    }

    public AddrBookSearchResult(String name, String linePhone, String mobilePhone,
                                String mailAddr, String eMailAddr, boolean linePhoneMatched) {
        super(name, linePhone, mobilePhone, mailAddr, eMailAddr);
        this.linePhoneMatched = linePhoneMatched;
    }
}
