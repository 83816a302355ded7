/*
 * Immutable description of a plugin that can be passed between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel must handle the same fields in the same order: package
 * name, title, short description, description, author, contact, price, and then the enabled flag
 * as an int. CREATOR sends every parcel to that constructor.
 */
package com.at.prironor.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginInfos implements Parcelable
{
    private final String _packageName;
    private final String _title;
    private final String _shortDescription;
    private final String _description;
    private final String _author;
    private final String _contact;
    private final String _price;
    /**
     * It is stored in the parcel as the int 1 or 0 and has no getter in this class.
     */
    private final Boolean _enabled;

    /**
     * This read order must match writeToParcel line for line. If one side moves a field, every
     * later string lands in the wrong field.
     */
    public PluginInfos(Parcel source)
    {
        _packageName = source.readString();
        _title = source.readString();
        _shortDescription = source.readString();
        _description = source.readString();
        _author = source.readString();
        _contact = source.readString();
        _price = source.readString();
        // Only a stored 1 comes back as true; any other int is read as false.
        _enabled = source.readInt() == 1;
    }

    /**
     * With this seven-argument form the price is null. A null string is written and read back as
     * null, so getPrice returns null after a round trip too.
     */
    public PluginInfos(String packageName, String title, String shortDescription, String description, String author, String contact, Boolean enabled)
    {
        _packageName = packageName;
        _title = title;
        _description = description;
        _shortDescription = shortDescription;
        _author = author;
        _contact = contact;
        _enabled = enabled;
        _price = null;
    }

    public PluginInfos(String packageName, String title, String shortDescription, String description, String author, String contact, String price, Boolean enabled)
    {
        _packageName = packageName;
        _title = title;
        _description = description;
        _shortDescription = shortDescription;
        _author = author;
        _contact = contact;
        _price = price;
        _enabled = enabled;
    }

    public String getAuthor()
    {
        return _author;
    }

    public String getContact()
    {
        return _contact;
    }

    public String getDescription()
    {
        return _description;
    }

    public String getPackageName()
    {
        return _packageName;
    }

    public String getPrice()
    {
        return _price;
    }

    public String getShortDescription()
    {
        return _shortDescription;
    }

    public String getTitle()
    {
        return _title;
    }

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_packageName);
        dest.writeString(_title);
        dest.writeString(_shortDescription);
        dest.writeString(_description);
        dest.writeString(_author);
        dest.writeString(_contact);
        dest.writeString(_price);
        dest.writeInt(_enabled ? 1 : 0);
    }

    /**
     * Android uses this to rebuild single instances and arrays. createFromParcel goes straight to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<PluginInfos> CREATOR = new Parcelable.Creator()
    {
        public PluginInfos createFromParcel(Parcel in)
        {
            return new PluginInfos(in);
        }

        public PluginInfos[] newArray(int size)
        {
            return new PluginInfos[size];
        }
    };
}
