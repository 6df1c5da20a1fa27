/*
 * Gson model holding one authority string, exposed only through its getter.
 */
package com.bravimex.android.ape_teacher.gson;

public class Authorities {

    private String authority;

    public String getAuthority() {
        return authority;
    }

}
