/*
 * Holds two strings and writes them to a Parcel in a fixed order: notification_id first, then
 * user_data. CREATOR rebuilds the object from that order. Either field may be null: the
 * no-argument constructor leaves both null, and writeString and readString carry null through.
 */
package com.soldelin.core.frontend.notifications.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notification's id and the game's data, carried in intents as a Parcelable under
 * "user_info" and sent to Unity as JSON by UserInfoParser.
 */
public class UserInfo implements Parcelable
{
    public String notification_id;
    public String user_data;

    public UserInfo()
    {
    }

    public UserInfo(String notification_id, String user_data)
    {
        this.notification_id = notification_id;
        this.user_data = user_data;
    }

    protected UserInfo(Parcel in)
    {
        // The read order must match writeToParcel exactly. If it differs, the two fields come back
        // swapped.
        notification_id = in.readString();
        user_data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(notification_id);
        dest.writeString(user_data);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>()
    {
        @Override
        public UserInfo createFromParcel(Parcel in)
        {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size)
        {
            return new UserInfo[size];
        }
    };
}
