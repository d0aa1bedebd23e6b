/*
 * Holds an id, a name and a number that are set only through its constructors. The shorter
 * constructors leave the missing fields at 0 or null, which readers must allow for.
 */
package com.wellatec.dualphone.model;

/**
 * A named phone number; the base of Contact and BlockNumber.
 */
public class PhoneNumber {

    private int id;
    private String name;
    private String number;

    public PhoneNumber(int id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public PhoneNumber(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public PhoneNumber(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public PhoneNumber(int id) {
        this.id = id;
    }

    public PhoneNumber() {}

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
