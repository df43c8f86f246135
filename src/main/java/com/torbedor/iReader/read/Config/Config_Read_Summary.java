package com.torbedor.iReader.read.Config;

/**
 * One entry of the theme, style or layout lists: the preferences file that holds it, its shown
 * name and thumbnail, and its place in the list (lower weight first).
 */
public class Config_Read_Summary implements Comparable<Config_Read_Summary> {
    public String file;
    public String name;
    public String thumb;
    public int weight;

    @Override
    public int compareTo(Config_Read_Summary another) {
        return weight < another.weight ? -1 : (weight == another.weight ? 0 : 1);
    }
}
