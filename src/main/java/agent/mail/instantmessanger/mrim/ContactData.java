/*
 * Mutable holder for one contact's profile fields, all stored as strings. Every field but the
 * token starts as an empty string, so a getter returns null only after a setter has stored one.
 * The status arrives as hexadecimal text through setStatusHex. decodeStatus parses that text into
 * statusCode and replaces statusHex with a readable status name, so notes and address must be set
 * before the call for them to count.
 */
package agent.mail.instantmessanger.mrim;

import java.io.Serializable;

public class ContactData implements Serializable {

    private String alias = "";
    private String contactId = "";
    private String displayName = "";
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String phone = "";
    private String company = "";
    private String mobile = "";
    private String birthday = "";
    private String city = "";
    private String state = "";
    private String zip = "";
    private String website = "";
    private String statusHex = "";
    private String notes = "";
    private String address = "";
    private String remark = "";
    private String homepage = "";
    private String phone2 = "";
    private String department = "";
    private String avatarUrl = "";
    /**
     * Stays 0 until decodeStatus runs; nothing else here writes it, and MrimContact2 copies it
     * into its status position.
     */
    private int statusCode;

    /**
     * Unlike the other fields, the token has no default and stays null until setToken; no getter
     * reads it back here.
     */
    private String token;

    public final void setAlias(String contactName) {
        this.alias = contactName;
    }

    public final String getAlias() {
        return alias;
    }

    public final void setContactId(String contactEntryData0) {
        this.contactId = contactEntryData0;
    }

    public final String getContactId() {
        return contactId;
    }

    public final void setDisplayName(String contactData) {
        this.displayName = contactData;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final void setFirstName(String nick) {
        this.firstName = nick;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getEmail() {
        return email;
    }

    public final void setPhone(String phone) {
        // Only this setter trims its input, so a null argument throws NullPointerException here,
        // while the other setters store null as given.
        this.phone = phone.trim();
    }

    public final String getPhone() {
        return phone;
    }

    public final void setCompany(String company) {
        this.company = company;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final String getMobile() {
        return mobile;
    }

    public final void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final void setZip(String zip) {
        this.zip = zip;
    }

    public final void setWebsite(String website) {
        this.website = website;
    }

    public final String getWebsite() {
        return website;
    }

    public final void setStatusHex(String statusHex) {
        this.statusHex = statusHex;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final void setNotes(String notes) {
        this.notes = notes;
    }

    public final String getNotes() {
        return notes;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getAddress() {
        return address;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final String getRemark() {
        return remark;
    }

    public final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    public final void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public final String getHomepage() {
        return homepage;
    }

    public final void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public final String getPhone2() {
        return phone2;
    }

    public final void setDepartment(String department) {
        this.department = department;
    }

    public final String getDepartment() {
        return department;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final void decodeStatus() {
        // Parses statusHex in base 16 and then narrows it to int. For example "4" gives 4, and
        // "80000001" gives 2147483649, which the cast wraps to -2147483647 with the top bit still
        // set. An empty or non-hex statusHex, including the empty default, throws
        // NumberFormatException, so setStatusHex must come first.
        statusCode = (int) Long.valueOf(statusHex, 16).longValue();
        // Overwrites statusHex with the resolved name, so after this call the field no longer
        // holds the hex text. The two false arguments sit where MrimContact2.getStatusString
        // passes its notifyOnline and unauthorized flags.
        statusHex = MrimStatusResources.getStatusName(statusCode, notes, address, false, false);
    }
}
