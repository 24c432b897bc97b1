/*
 * Stand-in for the LUT filter library's identity filter (com.filter.easylut, not served): the
 * "original" entry, which hands back an unchanged copy.
 */
package com.filter.easylut.filter;

public class IdentityFilter extends LutFilter {
    public IdentityFilter() {
        super(null);
    }
}
