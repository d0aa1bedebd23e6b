package com.wellatec.dualphone.model;

public class ContactTheme extends Contact {

    private int themeId;

    public ContactTheme(int id, String name, String number, String email, int themeId) {
        super(id, name, number, email);
        this.themeId = themeId;
    }

    public ContactTheme(int id, String name, int theme) {
        super(id, name);
        this.themeId = theme;
    }

    public ContactTheme(int id, String name, String number, String email) {
        super(id, name, number, email);
        this.themeId = -1;
    }

    public ContactTheme(Contact contact) {
        super(contact.getId(), contact.getName(), contact.getNumber(), contact.getEmail());
        this.themeId = -1;
    }

    /**
     * The no-argument constructor leaves themeId at 0, which equals DialTheme.THEME_WHITE, not -1.
     */
    public ContactTheme() {}

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

}
