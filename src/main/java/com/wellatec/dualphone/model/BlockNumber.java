package com.wellatec.dualphone.model;

public class BlockNumber extends PhoneNumber {

    private boolean isBlocked = false;

    public BlockNumber(int id, String name, String number, boolean isBlocked) {
        super(id, name, number);
        this.isBlocked = isBlocked;
    }

    public BlockNumber(){}

    public BlockNumber(String name, String number) {
        super(name, number);
        this.isBlocked = false;
    }

    public BlockNumber(int id, String name, String number, int isBlocked) {
        super(id, name, number);
        // Only 1 maps to true; any other integer, such as 0, 2 or -1, gives false.
        this.isBlocked = (isBlocked == 1)? true:false;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

}
