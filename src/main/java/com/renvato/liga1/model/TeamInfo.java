package com.renvato.liga1.model;

/**
 * One entry of the news feed: the parser puts an item's title in name, its link in city and its
 * description in shortName.
 */
public class TeamInfo
{
    private String name;
    private String city;
    private String shortName;

    public String getName()
    {
        return name;
    }

    public String getCity()
    {
        return city;
    }

    public String getShortName()
    {
        return shortName;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }
}
