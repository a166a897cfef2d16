package com.melriren.transfer.app;

/**
 * A settings row: its name, and 1 when it is on.
 */
public class Modelbean {

    private String name;
    private int value;

    public Modelbean(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
