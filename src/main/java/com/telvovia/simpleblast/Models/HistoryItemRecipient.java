/*
 * Holds one recipient of a past blast, with an id, name, phone number and status string, and sorts
 * recipients alphabetically by full name, ignoring case.
 */
package com.telvovia.simpleblast.Models;

/**
 * History item recipient
 */
public class HistoryItemRecipient implements Comparable<HistoryItemRecipient> {

    private Integer recipientId;

    private String fullName;

    private String phoneNumber;

    private String status;

    public HistoryItemRecipient() {

    }

    public HistoryItemRecipient(Integer recipientId, String fullName, String phoneNumber, String status) {
        this.recipientId = recipientId;
        this.fullName = fullName;
        this.phoneNumber = phoneNumber;
        this.status = status;
    }

    public Integer getRecipientId() {
        return recipientId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Lowercases both full names before comparing, so "alice" sorts before "Bob"; a null full name
     * on either side throws a NullPointerException.
     */
    @Override
    public int compareTo(HistoryItemRecipient recipient) {
        int result = this.fullName.toLowerCase().compareTo(recipient.fullName.toLowerCase());

        if (result == 0) {
            return this.fullName.toLowerCase().compareTo(recipient.fullName.toLowerCase());
        }

        return result;
    }
}
