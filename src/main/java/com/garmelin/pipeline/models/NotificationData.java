/*
 * Serializable holder for one notification: its ids, message text, read flag, time and the survey
 * it points to. The fields are public, and setRead and isRead wrap the same isRead field.
 */
package com.garmelin.pipeline.models;

import java.io.Serializable;

public class NotificationData implements Serializable
{
    public int id , notificationId;
    public String message;
    public long timestamp;
    public boolean isRead = false;
    /**
     * Defaults to "", but the constructor replaces it with whatever value it is given, null
     * included.
     */
    public String surveyId = "";
    public String surveyName;
    public int notificationType;

    public NotificationData(int id, int notificationId, String message, String surveyId, String surveyName , boolean isRead ,
            long timestamp , int notificationType)
    {
        this.id = id;
        this.notificationId = notificationId;
        this.message = message;
        this.isRead = isRead;
        this.timestamp = timestamp;
        this.surveyId = surveyId;
        this.surveyName = surveyName;
        this.notificationType = notificationType;
    }

    public void setRead(boolean isRead)
    {
        this.isRead = isRead;
    }

    public boolean isRead()
    {
        return this.isRead;
    }
}
