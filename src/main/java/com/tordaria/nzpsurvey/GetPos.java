/*
 * Holds a getPos method that takes a position string and does nothing with it.
 */
package com.tordaria.nzpsurvey;

public class GetPos {
    public void getPos(String latlng) {
    }
}
