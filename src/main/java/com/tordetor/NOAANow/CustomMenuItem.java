/*
 * Plain holder of public fields: a title, a class name, a string ID and five typed key/value
 * pairs, with menuID fixed at -1.
 */
package com.tordetor.NOAANow;

public class CustomMenuItem {
    public final int menuID = -1;
    public String title;
    public String className;
    public String stringID = "";
    public String bundleKeyOne;
    public String bundleValueOne;
    public String bundleKeyTwo;
    public int bundleValueTwo;
    public String bundleKeyThree;
    public int bundleValueThree;
    public String bundleKeyFour;
    public boolean bundleValueFour;
    public String bundleKeyFive;
    public boolean bundleValueFive;
}
