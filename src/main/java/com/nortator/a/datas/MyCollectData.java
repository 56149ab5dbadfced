/*
 * Pairs a collection name with a flag saying whether it is collected; both are set by the
 * constructor or setters.
 */
package com.nortator.a.datas;

public class MyCollectData {
    private String collect_name;
    private boolean iscollect;

    public MyCollectData(String collect_name, boolean iscollect) {
        super();
        this.collect_name = collect_name;
        this.iscollect = iscollect;
    }

    public MyCollectData() {
        super();
    }

    public String getCollect_name() {
        return collect_name;
    }

    public void setCollect_name(String collect_name) {
        this.collect_name = collect_name;
    }

    /**
     * Returns false for an object built with the empty constructor until setIscollect runs.
     */
    public boolean getIscollect() {
        return iscollect;
    }

    public void setIscollect(boolean iscollect) {
        this.iscollect = iscollect;
    }

}
