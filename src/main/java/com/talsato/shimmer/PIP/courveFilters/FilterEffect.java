/*
 * Immutable value that holds a filter's display title, its GPUImageFilterTools filter type, a
 * degree and the raw resource id of its filter file; all four are set once in the constructor and
 * afterwards are only read.
 */
package com.talsato.shimmer.PIP.courveFilters;

import com.talsato.shimmer.GPUImageFilterTools;

public class FilterEffect {
    private int FilterfileRaw;
    private String title;
    private GPUImageFilterTools.FilterType type;
    private int degree;

    public FilterEffect(String title, GPUImageFilterTools.FilterType type, int degree, int FilterFileRaw) {
        this.type = type;
        this.degree = degree;
        this.title = title;
        FilterfileRaw = FilterFileRaw;
    }

    public int getFilterfileRaw() {
        return FilterfileRaw;
    }

    public GPUImageFilterTools.FilterType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getDegree() {
        return degree;
    }
}
