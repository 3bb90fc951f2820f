/*
 * Carries the text and identifiers of a reminder notification; Event builds one with its adSavedId
 * as notificationID, together with its adId.
 */
package com.norreza.data.entities;

/**
 * Model class holding the content of a reminder notification
 */
public class NotificationData {
    private String notificationTitle;
    private String notificationMessage;
    private String notificationID;
    private String adId;




    /**
     * Message-only form; the title and both ids stay null.
     */
    public NotificationData(String notificationMessage)
    {
        this.notificationMessage = notificationMessage;
    }

    public NotificationData(String notificationMessage, String notificationTitle, String notificationID,String adId)
    {
        this.notificationMessage = notificationMessage;
        this.notificationTitle = notificationTitle;
        this.notificationID = notificationID;
        this.adId=adId;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    /**
     * Returns notificationID, which Event fills with adSavedId.
     */
    public String getADSavedID()
    {
        return notificationID;
    }

    public String getAdID()
    {
        return adId;
    }


}
