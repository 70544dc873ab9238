/*
 * Holds a section title with its list of items, exposed both through public fields and through
 * getters and setters.
 */
package app.im.ui.view;

import java.util.List;

public class SectionModel
{
    /**
     * Raw list, so setItems accepts any element type and getItems returns it as a List of Object.
     */
    public List items;

    public List<Object> getItems()
    {
        return items;
    }

    public void setItems(List<?> items)
    {
        this.items = items;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String title;
}
