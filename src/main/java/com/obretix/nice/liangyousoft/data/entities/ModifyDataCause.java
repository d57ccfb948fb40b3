/*
 * Mutable holder for one public string, reason, null until assigned.
 */
package com.obretix.nice.liangyousoft.data.entities;

public class ModifyDataCause {

    public ModifyDataCause() {}

    public String reason;
}
