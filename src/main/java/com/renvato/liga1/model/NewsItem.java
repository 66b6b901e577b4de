/*
 * Plain holder for a news entry's title, link and description, filled through setters.
 */
package com.renvato.liga1.model;

/**
 * One entry of the news feed: an item's title, link and description.
 */
public class NewsItem
{
    /**
     * All three are null until their setter runs; no constructor fills them.
     */
    private String title;
    private String link;
    private String description;

    public String getTitle()
    {
        return title;
    }

    public String getLink()
    {
        return link;
    }

    public String getDescription()
    {
        return description;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
