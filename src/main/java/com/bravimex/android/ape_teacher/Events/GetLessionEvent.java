package com.bravimex.android.ape_teacher.Events;

import com.bravimex.android.ape_teacher.gson.Lession;

import java.util.List;

/**
 * Posted when the teacher's class list has been loaded.
 */
public class GetLessionEvent {

    private List<Lession> lessions;

    public GetLessionEvent(List<Lession> lessions) {
        this.lessions = lessions;
    }

    public List<Lession> getLessions() {
        return lessions;
    }
}
