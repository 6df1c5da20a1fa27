/*
 * Groups a ClassTime, a lesson ID string and a ClassRome object as private fields of one lesson
 * record.
 */
package com.bravimex.android.ape_teacher.Base;

import com.bravimex.android.ape_teacher.gson.ClassRome;
import com.bravimex.android.ape_teacher.gson.ClassTime;

public class BaseLession {

    private ClassTime classTime;
    private String lessionId;
    private ClassRome classRome;

}
