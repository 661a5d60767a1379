/*
 * Holds one help row: its title text and the drawable resource id of its icon.
 */
package cn.org.braretro.starlibliveapp;

public class helpItem {
    String text;
    int resource;
}
