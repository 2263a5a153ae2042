/*
 * Holds the data for a verification request in two groups: a person's name, id string and two
 * photo files, and an organization's name, license, contact, phone and one photo file. Each field
 * has a plain getter and setter, none validates its input, and correctness rests only on a
 * positive inherited id.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 认证信息
 */
public class Verification extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String person_name;
    /**
     * Kept as a string, so an identifier with letters or leading zeros is stored exactly as given.
     */
    private String person_id;
    /**
     * The two person photos are separate fields, not a list, so a third cannot be held.
     */
    private HttpFile person_photo1;
    private HttpFile person_photo2;
    /**
     * The org fields and the person fields are independent; nothing here requires either group to
     * be filled.
     */
    private String org_name;
    private String org_license;
    private String org_contact;
    private String org_phone;
    private HttpFile org_photo1;

    public Verification() {
    }

    @Override
    protected boolean isCorrect() {
        return id > 0;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public String getPerson_id() {
        return person_id;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    public HttpFile getPerson_photo1() {
        return person_photo1;
    }

    public void setPerson_photo1(HttpFile person_photo1) {
        this.person_photo1 = person_photo1;
    }

    public HttpFile getPerson_photo2() {
        return person_photo2;
    }

    public void setPerson_photo2(HttpFile person_photo2) {
        this.person_photo2 = person_photo2;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public String getOrg_license() {
        return org_license;
    }

    public void setOrg_license(String org_license) {
        this.org_license = org_license;
    }

    public String getOrg_contact() {
        return org_contact;
    }

    public void setOrg_contact(String org_contact) {
        this.org_contact = org_contact;
    }

    public String getOrg_phone() {
        return org_phone;
    }

    public void setOrg_phone(String org_phone) {
        this.org_phone = org_phone;
    }

    public HttpFile getOrg_photo1() {
        return org_photo1;
    }

    public void setOrg_photo1(HttpFile org_photo1) {
        this.org_photo1 = org_photo1;
    }
}
