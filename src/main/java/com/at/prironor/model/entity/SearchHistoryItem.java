/*
 * Mutable record of one search history entry. It holds a title and description, a place id with
 * its attribution, coordinates, a date, and a phone number and website. Every field is a reference
 * or boxed type, so any of them, including the id, can be null. The constructor takes the date
 * second, before the title, which is not the order the fields are declared in.
 */
package com.at.prironor.model.entity;

import java.util.Date;

public class SearchHistoryItem
{
    /**
     * The id is a boxed Long, so null is accepted both here and through setId.
     */
    private Long _id;
    private String _title;
    private String _description;

    private String _placeId;
    private String _attribution;

    /**
     * The coordinates are boxed Doubles, so an entry can have no position. Callers must check for
     * null before unboxing.
     */
    private Double _latitude;
    private Double _longitude;

    /**
     * getDate returns this same Date object and setDate keeps the one it is given. A change made
     * to that object from outside also changes this item.
     */
    private Date _date;

    private String _phoneNumber;
    private String _websiteUrl;

    /**
     * The phone number parameter is named phonenumber but is stored in the phone number field.
     * Swapping two String arguments here would not cause a compile error.
     */
    public SearchHistoryItem(Long id, Date date, String title, String description, String placeId, String attribution, Double latitude, Double longitude, String phonenumber, String websiteUrl)
    {
        this._id = id;
        this._date = date;
        this._title = title;
        this._description = description;

        this._placeId = placeId;
        this._attribution = attribution;

        this._latitude = latitude;
        this._longitude = longitude;

        this._phoneNumber = phonenumber;
        this._websiteUrl = websiteUrl;
    }

    public String getAttribution()
    {
        return _attribution;
    }

    public Date getDate()
    {
        return _date;
    }

    public String getDescription()
    {
        return _description;
    }

    public Long getId()
    {
        return _id;
    }

    public Double getLatitude()
    {
        return _latitude;
    }

    public Double getLongitude()
    {
        return _longitude;
    }

    public String getPhoneNumber()
    {
        return _phoneNumber;
    }

    public String getPlaceId()
    {
        return _placeId;
    }

    public String getTitle()
    {
        return _title;
    }

    public String getWebsiteUrl()
    {
        return _websiteUrl;
    }

    public void setAttribution(String attribution)
    {
        this._attribution = attribution;
    }

    public void setDate(Date date)
    {
        this._date = date;
    }

    public void setDescription(String description)
    {
        this._description = description;
    }

    public void setId(Long id)
    {
        this._id = id;
    }

    public void setLatitude(Double latitude)
    {
        this._latitude = latitude;
    }

    public void setLongitude(Double longitude)
    {
        this._longitude = longitude;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this._phoneNumber = phoneNumber;
    }

    public void setPlaceId(String placeId)
    {
        this._placeId = placeId;
    }

    public void setTitle(String title)
    {
        this._title = title;
    }

    public void setWebsiteUrl(String websiteUrl)
    {
        this._websiteUrl = websiteUrl;
    }
}
