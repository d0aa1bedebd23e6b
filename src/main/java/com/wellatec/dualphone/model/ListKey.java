package com.wellatec.dualphone.model;

import com.wellatec.dualphone.R;

import java.util.ArrayList;

public class ListKey extends ArrayList<NumberKeyboard> {

    public ListKey() {
        // Each label is the digit, a dash, then the letters on that key. "1-" has no letters,
        // "0-+" carries the plus sign, and the star and hash keys have no dash.
        add(new NumberKeyboard("1-",-1));
        add(new NumberKeyboard("2-ABC", -1));
        add(new NumberKeyboard("3-DEF", -1));
        add(new NumberKeyboard("4-GHI", -1));
        add(new NumberKeyboard("5-JKL", -1));
        add(new NumberKeyboard("6-MNO", -1));
        add(new NumberKeyboard("7-PQRS", -1));
        add(new NumberKeyboard("8-TUV", -1));
        add(new NumberKeyboard("9-WXYZ", -1));
        add(new NumberKeyboard("*", -1));
        add(new NumberKeyboard("0-+", -1));
        add(new NumberKeyboard("#", -1));
    }

    /**
     * Position 9 uses key10 and position 10 uses key0 in every theme. The last key is key12 for
     * themes 7 and 17 but key11 for 22, 23 and 24, so drawable names do not map to positions the
     * same way in every theme.
     */
    public ListKey(int idTheme) {
        switch (idTheme) {
            case DialTheme.THEME_PARIS:
                // The text is empty, so each key here is described only by its drawable.
                add(new NumberKeyboard("",R.drawable.key1_theme_7));
                add(new NumberKeyboard("",R.drawable.key2_theme_7));
                add(new NumberKeyboard("",R.drawable.key3_theme_7));
                add(new NumberKeyboard("",R.drawable.key4_theme_7));
                add(new NumberKeyboard("",R.drawable.key5_theme_7));
                add(new NumberKeyboard("",R.drawable.key6_theme_7));
                add(new NumberKeyboard("",R.drawable.key7_theme_7));
                add(new NumberKeyboard("",R.drawable.key8_theme_7));
                add(new NumberKeyboard("",R.drawable.key9_theme_7));
                add(new NumberKeyboard("",R.drawable.key10_theme_7));
                add(new NumberKeyboard("",R.drawable.key0_theme_7));
                add(new NumberKeyboard("",R.drawable.key12_theme_7));
                break;
            case DialTheme.THEME_GALAXY_CALL:
                add(new NumberKeyboard("",R.drawable.key1_theme_17));
                add(new NumberKeyboard("",R.drawable.key2_theme_17));
                add(new NumberKeyboard("",R.drawable.key3_theme_17));
                add(new NumberKeyboard("",R.drawable.key4_theme_17));
                add(new NumberKeyboard("",R.drawable.key5_theme_17));
                add(new NumberKeyboard("",R.drawable.key6_theme_17));
                add(new NumberKeyboard("",R.drawable.key7_theme_17));
                add(new NumberKeyboard("",R.drawable.key8_theme_17));
                add(new NumberKeyboard("",R.drawable.key9_theme_17));
                add(new NumberKeyboard("",R.drawable.key10_theme_17));
                add(new NumberKeyboard("",R.drawable.key0_theme_17));
                add(new NumberKeyboard("",R.drawable.key12_theme_17));
                break;
            case DialTheme.THEME_CLOUD_NUMBER:
                add(new NumberKeyboard("",R.drawable.key1_theme_22));
                add(new NumberKeyboard("",R.drawable.key2_theme_22));
                add(new NumberKeyboard("",R.drawable.key3_theme_22));
                add(new NumberKeyboard("",R.drawable.key4_theme_22));
                add(new NumberKeyboard("",R.drawable.key5_theme_22));
                add(new NumberKeyboard("",R.drawable.key6_theme_22));
                add(new NumberKeyboard("",R.drawable.key7_theme_22));
                add(new NumberKeyboard("",R.drawable.key8_theme_22));
                add(new NumberKeyboard("",R.drawable.key9_theme_22));
                add(new NumberKeyboard("",R.drawable.key10_theme_22));
                add(new NumberKeyboard("",R.drawable.key0_theme_22));
                add(new NumberKeyboard("",R.drawable.key11_theme_22));
                break;
            case DialTheme.THEME_CARTOON:
                add(new NumberKeyboard("",R.drawable.key1_theme_23));
                add(new NumberKeyboard("",R.drawable.key2_theme_23));
                add(new NumberKeyboard("",R.drawable.key3_theme_23));
                add(new NumberKeyboard("",R.drawable.key4_theme_23));
                add(new NumberKeyboard("",R.drawable.key5_theme_23));
                add(new NumberKeyboard("",R.drawable.key6_theme_23));
                add(new NumberKeyboard("",R.drawable.key7_theme_23));
                add(new NumberKeyboard("",R.drawable.key8_theme_23));
                add(new NumberKeyboard("",R.drawable.key9_theme_23));
                add(new NumberKeyboard("",R.drawable.key10_theme_23));
                add(new NumberKeyboard("",R.drawable.key0_theme_23));
                add(new NumberKeyboard("",R.drawable.key11_theme_23));
                break;
            // Theme 24 has no DialTheme constant, so it is written as a literal.
            case 24:
                add(new NumberKeyboard("",R.drawable.key1_theme_24));
                add(new NumberKeyboard("",R.drawable.key2_theme_24));
                add(new NumberKeyboard("",R.drawable.key3_theme_24));
                add(new NumberKeyboard("",R.drawable.key4_theme_24));
                add(new NumberKeyboard("",R.drawable.key5_theme_24));
                add(new NumberKeyboard("",R.drawable.key6_theme_24));
                add(new NumberKeyboard("",R.drawable.key7_theme_24));
                add(new NumberKeyboard("",R.drawable.key8_theme_24));
                add(new NumberKeyboard("",R.drawable.key9_theme_24));
                add(new NumberKeyboard("",R.drawable.key10_theme_24));
                add(new NumberKeyboard("",R.drawable.key0_theme_24));
                add(new NumberKeyboard("",R.drawable.key11_theme_24));
                // There is no default case, so an id such as THEME_WHITE (0) leaves the list
                // empty, unlike the twelve keys of ListKey().
                break;
        }
    }
}
