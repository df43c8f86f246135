package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Body of a percent idea list reply: the ideas of each requested percent key and the total.
 */
public class IdeaPercentBodyBean {
    public HashMap<Double, ArrayList<ServerIdeaBean>> ideaBeanList = new HashMap<>();
    public int total;

    public HashMap<Double, ArrayList<ServerIdeaBean>> getIdeaBeanList() {
        return ideaBeanList;
    }

    public int getTotal() {
        return total;
    }
}
