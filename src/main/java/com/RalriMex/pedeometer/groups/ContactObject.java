package com.RalriMex.pedeometer.groups;

/**
 * One phone contact in the contact pickers: name, number, photo URI and whether it is ticked.
 * Lists of these are stored as Gson JSON.
 */
public class ContactObject {

    private String name;
    private String number;
    private String image;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
