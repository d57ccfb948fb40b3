/*
 * Mutable holder for one public string field, set directly after construction.
 */
package com.obretix.nice.liangyousoft.data.entities;

public class KuanHao {
    public String kuanHao;

    public KuanHao() {}
}
