package com.melriren.transfer.app;

/**
 * One row of a file list: the text "<type> <path>" and whether the row is ticked.
 */
public class Model {

    private String animal;
    private boolean selected;

    public String getAnimal() {
        return animal;
    }

    public void setAnimal(String animal) {
        this.animal = animal;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
