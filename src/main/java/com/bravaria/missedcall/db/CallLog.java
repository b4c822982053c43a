/*
 * Holds one stored call: number, caller, caller name, time, a new/read flag and the row id uid.
 * Only uid has a setter; the constructor fixes every other field.
 */
package com.bravaria.missedcall.db;

public class CallLog {
    /**
     * Stays 0 until set. CallLogDao_Impl inserts 0 as NULL, so the database assigns the id.
     */
    private int uid;

    /**
     * Boxed so that a missing time can be stored and read back as NULL rather than 0.
     */
    private Long when;

    private String caller;

    private String number;

    private String callerName;

    private boolean isNew;

    public CallLog(String number, String caller, String callerName, Long when, boolean isNew) {
        this.number = number;
        this.caller = caller;
        this.callerName = callerName;
        this.when = when;
        this.isNew = isNew;
    }

    public String getCaller(){
        return caller;
    }

    public String getCallerName() {
        return callerName;
    }

    public boolean isNew(){
        return isNew;
    }

    public String getNumber(){
        return number;
    }

    public int getUid() {
        return uid;
    }

    public Long getWhen() {
        return when;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

}
