/*
 * Plain holder pairing a gongXu name and code with a worker's name, number and id.
 */
package com.obretix.nice.liangyousoft.data.entities;

public class TalvoViaSummary {

    public String gongXuName;
    public String gongXuCode;
    public String workerName;
    public String workerNo;
    public String workerId;

}
