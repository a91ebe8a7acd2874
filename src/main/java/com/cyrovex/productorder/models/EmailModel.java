/*
 * Mutable holder for one order's five form fields: name, email, phone, location and notes. Every
 * field is null until set. SendEmailTask reads all five into the mail body, puts the name in the
 * subject and uses the email as the reply-to address.
 */
package com.cyrovex.productorder.models;

/**
 * One order as typed into the order form.
 */
public class EmailModel {
    private String name;
    /**
     * Parsed as the mail's reply-to address. A value that cannot be parsed raises a
     * MessagingException, so the send reports failure.
     */
    private String email;
    private String phone;
    private String location;
    private String notes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
