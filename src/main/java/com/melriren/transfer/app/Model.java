package com.melriren.transfer.app;

/**
 * One row of a file list: the text "<type> <path>" and whether the row is ticked.
 */
public class Model {

    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
