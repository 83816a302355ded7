/*
 * Mutable holder for one map marker. It carries an id, a title and description, a latitude and
 * longitude, a custom-popup flag and an optional icon. The constructor sets every field, and
 * setters replace them one by one afterwards. The custom-popup flag has only a setter here, so its
 * value can be changed but not read through this class.
 */
package com.at.prironor.model.entity;

public class PluginMarker
{
    private long _id;
    private String _title;
    private String _description;
    private double _latitude;
    private double _longitude;
    private boolean _hasCustomPopup;
    /**
     * The icon is a boxed Integer, so it can be null. getIcon returns null as it is, and callers
     * must check for it before unboxing.
     */
    private Integer _icon;

    /**
     * The arguments are stored exactly as given, with no checks on the coordinates or the id.
     */
    public PluginMarker(long id, String title, String description, double latitude, double longitude, boolean hasCustomPopup, Integer icon)
    {
        _id = id;
        _title = title;
        _description = description;
        _latitude = latitude;
        _longitude = longitude;
        _hasCustomPopup = hasCustomPopup;
        _icon = icon;
    }

    public String getDescription()
    {
        return _description;
    }

    public Integer getIcon()
    {
        return _icon;
    }

    public long getId()
    {
        return _id;
    }

    public double getLatitude()
    {
        return _latitude;
    }

    public double getLongitude()
    {
        return _longitude;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setDescription(String description)
    {
        this._description = description;
    }

    public void setHasCustomPopup(boolean _hasCustomPopup)
    {
        this._hasCustomPopup = _hasCustomPopup;
    }

    public void setIcon(Integer icon)
    {
        this._icon = icon;
    }

    public void setId(long id)
    {
        this._id = id;
    }

    public void setLatitude(double latitude)
    {
        this._latitude = latitude;
    }

    public void setLongitude(double longitude)
    {
        this._longitude = longitude;
    }

    public void setTitle(String title)
    {
        this._title = title;
    }
}
